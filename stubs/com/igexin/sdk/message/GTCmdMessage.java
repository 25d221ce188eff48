// Stand-in for Getui push (not served): the result of a push command (such as binding an alias),
// handed to GTIntentService.onReceiveCommandResult. The stand-in never sends one.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
