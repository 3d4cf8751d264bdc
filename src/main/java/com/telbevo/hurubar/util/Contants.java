package com.telbevo.hurubar.util;

/** Constants shared by the screens. */
public class Contants {
	/** Shown before the bound device's address. */
	public static final String BuleName = "HuruBar: ";
}
