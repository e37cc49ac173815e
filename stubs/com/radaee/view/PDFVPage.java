package com.radaee.view;

/** Stand-in for the radaee PDF library: PDFVPage, a page as shown in a reader. */
public class PDFVPage {
}
