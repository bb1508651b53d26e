// Stand-in for Hyphenate chat's EMGroupManager: this app has no chat groups, so there is
// nothing to load.
package com.hyphenate.chat;

public class EMGroupManager {

    public void loadAllGroups() {
    }
}
