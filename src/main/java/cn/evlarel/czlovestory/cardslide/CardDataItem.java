/*
 * Package-private fields without accessors; unset counts read 0 and strings null.
 */
package cn.evlarel.czlovestory.cardslide;

public class CardDataItem
{
	String imagePath;
	String userName;
	String realName;
	String age;
	String match;
	String tagInfo;

	int likeNum;
	int imageNum;
}
