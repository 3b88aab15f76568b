/*
 * Holds one theme entry (display name, package name, link) and turns the server's JSON list into
 * these entries. decodeData builds each entry through the JSON constructor, and makeDefault builds
 * the built-in entry from the app's own package.
 */
package com.daltavo.inputmethod.Skin;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Skin {
    private String name;
    private String icon;
    private String link;
    private String pname;

    public Skin(String name, String icon, String link, String pname) {
        this.name = name;
        this.icon = icon;
        this.link = link;
        this.pname = pname;
    }

    public String getName() {
        return name;
    }

    /**
     * The stored icon field is ignored; the URL is built from the package name, e.g. pname "a.b"
     * gives BASE_IMG_URL + "a.b.jpg".
     */
    public String getIcon() {
        return SkinManager.BASE_IMG_URL + pname + ".jpg";
    }

    public String getLink() {
        return link;
    }

    public String getPname() {
        return pname;
    }

    /**
     * Only name and pname are read; link and icon stay null for entries built from JSON.
     */
    public Skin(JSONObject itemObj) {
        name = itemObj.optString("name");
        pname = itemObj.optString("pname");
    }

    /**
     * Returns an empty list when the object is null or has no "data" array; entries that are not
     * JSON objects are skipped.
     */
    public static ArrayList<Skin> decodeData(JSONObject object) {
        ArrayList<Skin> skinList = new ArrayList<>();
        if (object != null && object.optJSONArray("data") != null) {
            JSONArray skinArr = object.optJSONArray("data");
            final int count = skinArr.length();
            for (int i = 0; i < count; i++) {
                JSONObject itemObj = skinArr.optJSONObject(i);
                if (itemObj == null)
                    continue;

                Skin skinItem = new Skin(itemObj);
                skinList.add(skinItem);
            }
        }
        return skinList;
    }

    public static Skin makeDefault(Context context) {
        // Uses the app's own package name, which is also the value the manager treats as the
        // default theme.
        return new Skin("默认主题", "", "", context.getPackageName());
    }
}
