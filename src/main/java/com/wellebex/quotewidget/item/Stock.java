package com.wellebex.quotewidget.item;

/**
 * A stock: its code, its code type (market) and its name.
 */
public class Stock {

	/**
	 * All fields are null until set. Codes are kept as strings.
	 */
	private String mStockCode;

	private String mCodeType;

	private String mStockName;

	public String getStockCode() {
		return mStockCode;
	}

	public void setStockCode(String stockCode) {
		mStockCode = stockCode;
	}

	public String getCodeType() {
		return mCodeType;
	}

	public void setCodeType(String codeType) {
		mCodeType = codeType;
	}

	public void setStockName(String stockName) {
		mStockName = stockName;
	}
}
