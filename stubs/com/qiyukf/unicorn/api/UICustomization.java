// Stand-in for Qiyu customer service (not served): the chat screen's look. The int fields hold
// resource ids; rightAvatar is the user's avatar URI.
package com.qiyukf.unicorn.api;

public class UICustomization {
    public int msgItemBackgroundLeft;
    public int msgItemBackgroundRight;
    public int textMsgColorRight;
    public int audioMsgAnimationLeft;
    public int audioMsgAnimationRight;
    public int buttonBackgroundColorList;
    public String rightAvatar;
}
