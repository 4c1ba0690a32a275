/*
 * Loads the bundled categories XML resource into the categories table and answers two checks on
 * that table. importTaxonomyCategories parses the raw resource with DOM and passes the root's
 * children to importNodes. importNodes recursively inserts or updates each category of the
 * requested taxonomy and passes its id down as the parent of nested categories. isTaxonomyEmpty
 * and isCategoryCountChanged read the tables through an Item record from DatabaseHelper. Each
 * method builds its own DatabaseHelper from the stored activity, so no database handle is kept
 * between calls.
 */
package com.selvolor;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.selvolor.db.DatabaseHelper;
import com.selvolor.db.Item;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CategoryImporter {

    private Activity activity;
    /**
     * When true, importNodes also stores a cat_<id>.png name in the image column of each imported
     * category.
     */
    private Boolean withImages = false;

    public CategoryImporter (Activity activity){
        this.activity = activity;
    }

    /**
     * Returns true when the number of top-level categories in taxonomy 5 differs from the row
     * count of profile_categories, e.g. 7 against 0 gives true and 7 against 7 gives false; a
     * missing count row is read as 0.
     */
    public Boolean isCategoryCountChanged() {
        int resp = 0;
        Item tst;
        int n1,n2;

        DatabaseHelper myDbHelper = new DatabaseHelper(this.activity);
        tst = (Item)myDbHelper.createRecord("Item");

        String q = "select count(*) as co from categories where parent_id is null and taxonomy_id = 5";
        ContentValues row = tst.queryFirst(q,new String[]{});
        n1 = row != null ? row.getAsInteger("co") : 0;

        try {
            q = "select count(*) as co from profile_categories";
            row = tst.queryFirst(q,new String[]{});
            n2 = row != null ? row.getAsInteger("co") : 0;
        } catch (SQLiteException ex) {
            myDbHelper.onUpgrade(myDbHelper.getWritableDatabase(), 15, 16);
            row = null;
            n2 = 0;
        }

        if (n1 != n2) {
            resp = 1;
        }
        return (resp == 1);
    }

    /**
     * True when taxId has no top-level categories; limit 0 adds no Limit clause, so every matching
     * row is read only to be counted.
     */
    public Boolean isTaxonomyEmpty(int taxId) {

        DatabaseHelper myDbHelper = new DatabaseHelper(this.activity);
        Item tst = (Item)myDbHelper.createRecord("Item");

        String[] values = new String[]{ taxId + ""};
        String q = "select * from categories where taxonomy_id = ? and parent_id is null order by ord, _id";
        ArrayList rows = tst.queryMaps(q,values,0);
        return (rows.size() == 0);
    }

    /**
     * Builds the image file name stored for a category, e.g. id 12 gives cat_12.png.
     */
    public String  imageName(String catId) {
        return "cat_" + catId + ".png";
    }

    /**
     * Walks one level of DOM nodes and inserts or updates each category element whose tax
     * attribute equals taxId, then recurses into its children with its id as parentId. Other
     * nodes, such as whitespace text nodes, and categories of another taxonomy are skipped
     * together with everything nested under them.
     */
    public void importNodes(NodeList nodes, String taxId, String lang,String parentId) {

        DatabaseHelper myDbHelper = new DatabaseHelper(this.activity);

        SQLiteDatabase db = myDbHelper.getWritableDatabase();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            String nodeName = node.getNodeName();
            if (nodeName.equals("category")) {
                Element el = (Element)node;
                String elTax = el.getAttribute("tax");
                // getAttribute yields an empty string for a missing attribute, so a category
                // without tax never matches; taxId arrives as text, e.g. 5 becomes "5".
                if (elTax.equals(taxId)) {
                    String catId = el.getAttribute("id");
                    // This lookup only decides between insert and update; its columns are not
                    // read.
                    Cursor csr = db.rawQuery("select * from categories where _id = ?",new String[]{catId});

                    ContentValues vals = new ContentValues();
                    vals.put("taxonomy_id",taxId);
                    vals.put("ord",el.getAttribute("ord"));
                    if (withImages) {
                        vals.put("image",this.imageName(catId));
                    }

                    // Top-level categories get no parent_id value, so an update keeps whatever
                    // parent_id the row already holds.
                    if (parentId != null) {
                        vals.put("parent_id",parentId);
                    }
                    NodeList children = node.getChildNodes();

                    // The name comes from the child l element whose lang matches; if several match
                    // the last one wins, and if none matches no name is written, leaving null on
                    // insert and the old name on update.
                    for (int j = 0; j < children.getLength(); j++) {
                        Node child = children.item(j);
                        String childName = child.getNodeName();
                        if (childName.equals("l")) {
                            Element childEl = (Element) child;
                            String childLang = childEl.getAttribute("lang");
                            if (childLang.equals(lang)) {
                                vals.put("name", childEl.getAttribute("name"));
                            }
                        }
                    }
                    if (csr.getCount() == 0) {

                        // _id is put only for inserts, so the row takes the id from the XML rather
                        // than a generated one.
                        vals.put("_id",catId);


                        db.insert("categories",null,vals);
                    } else {

                        db.update("categories",vals,"_id = ?", new String[]{catId});
                    }
                    csr.close();

                    // This is the same child list scanned for names; the l elements are not
                    // category elements, so the recursive call skips them.
                    importNodes(children, taxId, lang, catId);
                }
            }
        }
        db.close();
    }
    public void importTaxonomyCategories(int taxId) throws IOException, ParserConfigurationException, SAXException {

        // The language decides which l element supplies each category name.
        String lang = ((Clamotti)this.activity.getApplication()).getLanguage();

        InputStream fr = this.activity.getResources().openRawResource(R.raw.categories);

        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document doc;
        // Closing the stream in finally releases the resource even when parsing throws; the
        // exception still reaches the caller.
        try {
            doc = builder.parse(fr);
        } finally {
            fr.close();
        }

        Element root = doc.getDocumentElement();
        NodeList nodes = root.getChildNodes();

        // A null parent marks the root's direct category children as top-level.
        importNodes(nodes, taxId + "", lang, null);
    }
}
