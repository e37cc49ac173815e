package com.radaee.pdf;

/** Stand-in for the radaee PDF library: Page, here only the type of an annotation on it. */
public class Page {
	public static class Annotation {
	}
}
