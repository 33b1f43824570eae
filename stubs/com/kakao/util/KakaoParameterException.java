/*
 * Stand-in for the Kakao SDK's parameter exception: thrown when a link message can't be built.
 */
package com.kakao.util;

public class KakaoParameterException extends Exception {
	public KakaoParameterException(String message) {
		super(message);
	}
}
