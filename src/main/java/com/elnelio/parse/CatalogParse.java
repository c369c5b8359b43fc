/*
 * Reads catalog XML into a list of CatalogBean entries, one per item element, tagging each with
 * the catalog section it appears in. Child elements of an item fill its fields, and the item's
 * closing tag adds it to the list. Errors are printed, and the entries collected so far are
 * returned.
 */
package com.elnelio.parse;

import android.util.Xml;

import com.elnelio.reader.catalog.CatalogBean;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class CatalogParse {
    public static CatalogParse instance;
    /**
     * Lazily creates one shared instance; this parser keeps its section type in a local, so calls
     * carry no state between them.
     */
    public static CatalogParse getInstance(){
        if(null == instance){
            instance = new CatalogParse();
        }
        return instance;
    }
    public ArrayList<CatalogBean> readFromXml(InputStream inStream){
        CatalogBean currentBean = null;
        ArrayList<CatalogBean> catalogBeans = null;
        XmlPullParser pullParser = Xml.newPullParser();
        try {
            pullParser.setInput(inStream,"UTF-8");          //为pull解释器设置要解析的XML数据
            int event  = pullParser.getEventType();
            // Section of the current item: 0, 1 or 2 from the section start tags, -1 before any.
            // No end tag resets it, so an item after a section closes keeps that section's type.
            int type = -1;
            while (event != XmlPullParser.END_DOCUMENT){
                switch (event){
                    case XmlPullParser.START_DOCUMENT:
                        catalogBeans = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = pullParser.getName();
                        if(tagName.equalsIgnoreCase("front_of_catalog")){
                            type = 0;
                        }else  if(tagName.equals("body_of_catalog")){
                            type = 1;
                        }else  if(tagName.equals("back_of_catalog")){
                            type = 2;
                        }

                        if(tagName.equalsIgnoreCase("item")){
                            currentBean = new CatalogBean();
                            currentBean.type = type;
                        }else if(tagName.equalsIgnoreCase("id")){
                            // Both ids come from one text event: _id keeps the raw text and id
                            // gets the CHP prefix, so 5 gives _id 5 and id CHP5.
                            event = pullParser.next();
                            currentBean._id = pullParser.getText();
                            currentBean.id = "CHP"+pullParser.getText();

                        }else if(tagName.equalsIgnoreCase("str")){
                            event = pullParser.next();
                            currentBean.content = pullParser.getText();

                        }else if(tagName.equalsIgnoreCase("layer")){
                            event = pullParser.next();
                            // Non-numeric layer or is_preview text throws NumberFormatException,
                            // which ends the parse with the list built so far.
                            currentBean.layer = Integer.valueOf(pullParser.getText());
                        }else if(tagName.equals("is_preview")){
                            event = pullParser.next();
                            currentBean.isPreview = Integer.valueOf(pullParser.getText());
                        }else if(tagName.equals("file_name")){
                            event =pullParser.next();
                            currentBean.fileName = pullParser.getText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if(pullParser.getName().equalsIgnoreCase("item")){
                            if(currentBean != null){
                                // Beans are added only at the item's closing tag, so an item cut
                                // off by an error is not in the result.
                                catalogBeans.add(currentBean);
                                currentBean = null;
                            }
                        }
                        break;
                }
                event = pullParser.next();
            }
            return catalogBeans;
        } catch (Exception e){
            e.printStackTrace();
        }
        return catalogBeans;
    }
}
