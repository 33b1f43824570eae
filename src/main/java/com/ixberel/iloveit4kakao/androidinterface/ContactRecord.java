/*
 * Plain holder pairing one contact's display name with one phone number.
 */
package com.ixberel.iloveit4kakao.androidinterface;

class ContactRecord {
	String name;
	String phoneNumber;
}
