/*
 * Gson-mapped medicine whose amount is stored as a string and exposed both as a double and as
 * localized display text.
 */
package com.prilaro.kazakhstan.egov.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.R;

import java.io.Serializable;

public class Medicine implements Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("id")
    public int id;
    @SerializedName("amount")
    private String amount;
    @SerializedName("name")
    public String name;

    public Medicine() {
    }

    @Override
    public String toString() {
        return name;
    }

    public void setAmount(double amount) {
        this.amount = Double.toString(amount);
    }

    /**
     * Null or empty gives 0.0. Any other text is parsed, so a non-numeric value throws
     * NumberFormatException.
     */
    public double getAmount() {
        if (amount != null && !amount.isEmpty())
            return Double.parseDouble(amount);

        return 0.0;
    }

    /**
     * Inserts the stored text into the medicine_cost format; for example, setAmount(150) stores
     * "150.0", which is the value shown.
     */
    public String getAmount(Context mContext) {
        String value = amount != null ? amount : mContext.getString(R.string.unavailable);

        return String.format(mContext.getString(R.string.medicine_cost), value);
    }
}
