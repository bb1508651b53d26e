// Stand-in for Hyphenate chat's EMOptions: the settings EMClient.init takes; the stand-in
// needs none.
package com.hyphenate.chat;

public class EMOptions {
}
