/*
 * Serializable payment order record holding the order number and date, total and payable amounts,
 * several code fields, payer identity and a list of service lines. Two private nested types supply
 * the line items and text kept in kk, ru and en variants.
 */
package com.prilaro.kazakhstan.egov.model;

import java.io.Serializable;

public class PaymentInfo implements Serializable {
	private static final long serialVersionUID = 560259393543914151L;

	public String orderNumber;
	public long orderDate;
	public float amountAll;
	public float amountPay;
	public String knp;
	public TranslatedString knpName;
	public String kbk;
	public String trusteeIIN;
	public String kno;
	public String noRnn;
	public TranslatedString noName;
	public String iin;
	public String fio;
	/**
	 * One element per service line, each with its own count, price and paySum; no total is
	 * computed from them here.
	 */
	public PaymentInfoData[] data;

	private class PaymentInfoData implements Serializable {
		private static final long serialVersionUID = -1413234398779894260L;

		public TranslatedString serviceDetail;
		public int count;
		public float paySum;
		public TranslatedString serviceName;
		public float price;
		public int pefromanceDays;
	}

	private class TranslatedString implements Serializable {
		private static final long serialVersionUID = 5236482835572170315L;

		public String kk;
		public String ru;
		public String en;
	}
}
