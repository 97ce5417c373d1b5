/*
 * Fetches, for the request's login, the items under path "pay/surprise" and flattens the reply
 * into one sorted list. The "surprises" object maps each category name to an array of items, and
 * every item becomes a Surprise with title, id, coin price, ord_sex order and url. The list is
 * sorted by coins ascending, then by order, and stored under "surprises" in the bundle.
 */
package ru.quavinia.android.operations.pay;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.Surprise;
import ru.quavinia.android.operations.SingleOperation;

public class GetGiftsListOperation extends SingleOperation {

    public GetGiftsListOperation() {
        super("pay/surprise");
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject object = new JSONObject();

            object.put("login", getRequest().getString("login"));

            return object;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object result) throws CustomRequestException {
        Bundle bundle = super.buildBundle(result);

        try {
            JSONObject jsonObject = (JSONObject) result;
            JSONObject surprise = jsonObject.getJSONObject("surprises");

            JSONArray jsonArray = surprise.names();

            final ArrayList<Surprise> surprises = new ArrayList<Surprise>();

            // names() returns null for an empty object, so an empty "surprises" gives length 0 and
            // an empty list.
            int length = jsonArray == null ? 0 : jsonArray.length();

            for (int i = 0; i < length; i++) {
                JSONArray category = surprise.getJSONArray((String) jsonArray.get(i));

                for (int j = 0; j < category.length(); j++) {
                    JSONObject item = category.getJSONObject(j);

                    Surprise surpriseItem = new Surprise();

                    surpriseItem.setTitle(item.getString("title"));
                    surpriseItem.setSurpriseId(item.getString("surprise_id"));
                    // A null coins value counts as 0, so such items sort first.
                    if (item.isNull("coins")) {
                        surpriseItem.setCoins(0);
                    } else {
                        surpriseItem.setCoins(item.getInt("coins"));
                    }
                    // ord_sex must be an integer, given as a string or a number. Otherwise a
                    // NumberFormatException escapes, since only JSONException is caught.
                    surpriseItem.setOrder(Integer.parseInt(item.getString("ord_sex")));
                    surpriseItem.setUrl(item.getString("url"));

                    surprises.add(surpriseItem);
                }
            }

            // Sort by price, then by order within the same price
            Collections.sort(surprises, new Comparator<Surprise>() {
                @Override
                public int compare(Surprise lhs, Surprise rhs) {
                    // Example: (10 coins, order 2), (5, 7) and (10, 1) sort to (5, 7), (10, 1),
                    // (10, 2). Collections.sort is stable, so items tied on both keys keep their
                    // category and item order.
                    if (lhs.getCoins() == rhs.getCoins()) {
                        return lhs.getOrder() - rhs.getOrder();
                    } else {
                        return lhs.getCoins() > rhs.getCoins() ? 1 : -1;
                    }
                }
            });

            // Reached only if every item parsed. A single bad item prints a stack trace, and the
            // bundle is returned without "surprises".
            bundle.putParcelableArrayList("surprises", surprises);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bundle;
    }
}
