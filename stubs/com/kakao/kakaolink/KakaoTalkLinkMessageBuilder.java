/*
 * Stand-in for the Kakao SDK's link message builder: it collects the text and image of a
 * KakaoTalk link message.
 */
package com.kakao.kakaolink;

import android.net.Uri;

import com.kakao.util.KakaoParameterException;

public class KakaoTalkLinkMessageBuilder {
	private final Uri.Builder message = new Uri.Builder().scheme("kakaolink").authority("send");

	KakaoTalkLinkMessageBuilder() {
	}

	public KakaoTalkLinkMessageBuilder addText(String text) throws KakaoParameterException {
		if (text == null || text.length() == 0)
			throw new KakaoParameterException("text is empty");
		message.appendQueryParameter("text", text);
		return this;
	}

	public KakaoTalkLinkMessageBuilder addImage(String src, int width, int height) throws KakaoParameterException {
		if (src == null || src.length() == 0 || width <= 0 || height <= 0)
			throw new KakaoParameterException("bad image " + src + " " + width + "x" + height);
		message.appendQueryParameter("image", src)
				.appendQueryParameter("width", String.valueOf(width))
				.appendQueryParameter("height", String.valueOf(height));
		return this;
	}

	Uri build() {
		return message.build();
	}
}
