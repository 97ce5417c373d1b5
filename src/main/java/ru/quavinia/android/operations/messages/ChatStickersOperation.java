/*
 * Fetches sticker packs from "get-stickers" under "util" without sending any params. The JSON
 * reply is converted into a list of StickerMessage objects, stored in the bundle under
 * "sticker_messages". Each array element becomes one StickerMessage, with its stickers object
 * copied into a String map.
 */
package ru.quavinia.android.operations.messages;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.StickerMessage;
import ru.quavinia.android.operations.SingleOperation;

public final class ChatStickersOperation extends SingleOperation {

    public ChatStickersOperation() {
        super("util");
    }

    @Override
    public String getMethod() {
        return "get-stickers";
    }

    @Override
    protected Bundle buildBundle(Object response) throws CustomRequestException {
        Bundle rd = super.buildBundle(response);
        ArrayList<StickerMessage> allData = new ArrayList();
        try {
            JSONObject obj = (JSONObject) response;
            // When stickers_array is absent or is not a JSON array, the loop is skipped and an
            // empty list is still stored, so a successful result always carries the key.
            if(obj.has("stickers_array")){
                Object stickerArray = obj.get("stickers_array");
                if(stickerArray instanceof JSONArray) {
                    JSONArray oda = (JSONArray) stickerArray;
                    for(int i = 0; i < oda.length(); i++){
                        // Each element must be an object with pack_name, category_ico and a
                        // stickers object. Any missing key throws, and the whole result then fails
                        // with APIException code 0, not just that one pack.
                        JSONObject o = oda.getJSONObject(i);
                        StickerMessage sticker = new StickerMessage();
                        sticker.setPackName(o.getString("pack_name"));
                        sticker.setCategoryIco(o.getString("category_ico"));
                        HashMap<String, String> hash = new HashMap<>();
                        JSONObject stickers = o.getJSONObject("stickers");
                        // Copies every key of the stickers object with its value read as a string;
                        // for example, {"a":"x.png"} becomes a map from a to x.png.
                        Iterator<String> _iterator = stickers.keys();
                        while(_iterator.hasNext()){
                            String _key = _iterator.next();
                            hash.put(_key, stickers.getString(_key));
                        }
                        sticker.setStickers(hash);
                        allData.add(sticker);
                    }
                }
            }
            // A Parcelable list can be stored here because StickerMessage implements Parcelable.
            rd.putParcelableArrayList("sticker_messages", allData);
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
        return rd;
    }

    @Override
    public JSONObject getJsonParams() {
        return null;
    }

    @Override
    public JSONArray getArrayParams() {
        return null;
    }
}
