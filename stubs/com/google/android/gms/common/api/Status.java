/*
 * Carries only a code, and code 0 counts as success.
 */
package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' Status: code 0 is success.
 */
public class Status implements Result {

	public static final Status SUCCESS = new Status(0);
	public static final Status INTERNAL_ERROR = new Status(8);

	private final int code;

	public Status(int code) {
		this.code = code;
	}

	public boolean isSuccess() {
		return code == 0;
	}

	@Override
	public Status getStatus() {
		return this;
	}
}
