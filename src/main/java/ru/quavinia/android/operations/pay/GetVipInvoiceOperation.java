/*
 * Requests an invoice for a number of days under "pay/super" with method "pay-info", with an
 * optional "login_to" from the request. The price, balance and invoice id from the reply go into
 * the Bundle.
 */
package ru.quavinia.android.operations.pay;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class GetVipInvoiceOperation extends SingleOperation {
    public GetVipInvoiceOperation() {
        super("pay/super");
    }

    @Override
    public String getMethod() {
        return "pay-info";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject object = new JSONObject();

            object.put("days",getRequest().getInt("days"));

            if(getRequest().contains("login_to"))
            {
                object.put("login_to", getRequest().getString("login_to"));
            }

            return object;
        } catch (JSONException ignore) {
        }
        return null;
    }

    @Override
    protected Bundle buildBundle(Object object) throws CustomRequestException {
        Bundle bundle = super.buildBundle(object);

        try {
            JSONObject result = (JSONObject) object;
            // getString accepts numeric JSON values as text, so price and money may arrive as
            // numbers or strings. Text such as "12.5" makes Integer.valueOf throw
            // NumberFormatException, which passes out of the method.
            bundle.putInt("price",Integer.valueOf(result.getString("price")));
            bundle.putInt("money",Integer.valueOf(result.getString("money")));
            // "invoice_id" is put last, so a failure on "price" or "money" leaves it out of the
            // Bundle.
            bundle.putString("invoice_id",result.getString("invoice_id"));

        } catch (JSONException ignore) {
        }
        return bundle;
    }
}
