// Stand-in for the Umeng social SDK's SocializeEntity: the share service's entity, handed to
// SnsPostListener.onComplete.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
