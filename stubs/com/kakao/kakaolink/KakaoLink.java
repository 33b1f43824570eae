/*
 * Stand-in for the Kakao SDK's KakaoLink: it hands a built message to KakaoTalk as an Intent.
 */
package com.kakao.kakaolink;

import android.content.Context;
import android.content.Intent;

import com.kakao.util.KakaoParameterException;

public class KakaoLink {
	private KakaoLink() {
	}

	public static KakaoLink getKakaoLink(Context context) throws KakaoParameterException {
		if (context == null)
			throw new KakaoParameterException("no context");
		return new KakaoLink();
	}

	public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
		return new KakaoTalkLinkMessageBuilder();
	}

	public void sendMessage(KakaoTalkLinkMessageBuilder builder, Context context) throws KakaoParameterException {
		context.startActivity(new Intent(Intent.ACTION_VIEW, builder.build()));
	}
}
