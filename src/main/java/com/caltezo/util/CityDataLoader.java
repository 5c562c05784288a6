/*
 * Loads the city list by reading the bundled address.json asset into one string and passing it to
 * JsonUtils.parseList to get CityEntity objects. A missing, unreadable or blank asset gives an
 * empty list instead of an error, because readAssetFile prints I/O failures and returns whatever
 * text it has read.
 */
package com.caltezo.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.caltezo.entity.CityEntity;
import com.caltezo.http.JsonUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 地址数据
 */
public class CityDataLoader {


    /**
     * 从资产文件 address.json 加载城市列表
     *
     * @return
     */
    public static List<CityEntity> loadCities(Context context) {
        // Starts as an empty list so that an empty or unreadable asset returns an empty list
        // rather than null.
        List<CityEntity> cities = new ArrayList<>();
        String jsonData = readAssetFile(context, "address.json");
        if (!TextUtils.isEmpty(jsonData))
            cities = JsonUtils.parseList(jsonData, CityEntity.class);

        return cities;
    }


    /**
     * 读取资产文件内容
     *
     * @param context
     * @param fileName
     * @return
     */
    public static String readAssetFile(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        AssetManager am = context.getAssets();
        try {
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    am.open(fileName), "utf-8"));
            String line;
            // Lines are joined without separators. This suits JSON, where line breaks between
            // tokens are only whitespace.
            while ((line = bf.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            // On failure, the text read so far (possibly none) is still returned.
            e.printStackTrace();
        }
        return sb.toString();
    }
}
