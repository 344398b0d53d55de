/*
 * Keeps the shop app's local SQLite data: the cart (table sabadkharid), liked items, recent
 * searches, cached offline values, and schema-only tables for categories and places. Call open()
 * before any other method, because every query goes through the db field it sets, and close() at
 * the end. Cart methods take a shop id where "0" means every shop, so the same query serves one
 * shop or the whole cart. Cart rows are keyed by _id plus property, with an empty property stored
 * as "0". The totals walk cursors over cartColumns by position, so that array and the table layout
 * must stay in step.
 */
package app.cart;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.shop.ShopUtils;

public class CartDatabase {
    private DatabaseHelper helper;
    private SQLiteDatabase db;
    private Context context;

    /**
     * Column order matters: the totals read rows by index (3 price, 4 num, 9 omde_num, 10
     * omde_price), so inserting or reordering names here changes what those getFloat and getString
     * calls read.
     */
    public static final String[] cartColumns = new String[]{"_id", "name", "img", "price", "num", "max_count", "price2", "property", "catId", "omde_num", "omde_price", "shopId", "req_pic", "reqpic_tozih", "vazni", "sabad_zarib", "min_order", "is_cartoni"};
    public static final String[] likeColumns = new String[]{"_id", "price", "name", "img"};
    /**
     * Index 2 is value, which getOfflineValue reads by position.
     */
    public static final String[] offlineColumns = new String[]{"_id", "part", "value", "part_id"};

    public CartDatabase(Context context) {
        this.context = context;
    }

    /**
     * Opens appdata.example at schema version 17; when the stored version is older, onUpgrade runs
     * instead of onCreate.
     */
    public class DatabaseHelper extends SQLiteOpenHelper {


        public DatabaseHelper(Context context) {
            super(context, "appdata.example", null, 17);

        }


        @Override
        public void onCreate(SQLiteDatabase db) {

            // Every statement uses IF NOT EXISTS, so onCreate can run again from onUpgrade without
            // failing on tables that survived.
            db.execSQL("CREATE TABLE IF NOT EXISTS lastSeached" +
                    "(_id INTEGER PRIMARY KEY,value TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS cats" +
                    "(_id INTEGER ,name TEXT,img TEXT,parrent_id INTEGER ,orders INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS offline" +
                    "(_id INTEGER ,part TEXT,value TEXT,part_id INTEGER )");
            db.execSQL("CREATE TABLE IF NOT EXISTS  sub_cats" +
                    "(_id INTEGERY,name TEXT,img TEXT,cat_id INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS  sabadkharid" +
                    "(_id INTEGER ,name TEXT,img TEXT,price TEXT,num Double,max_count INTEGER,price2 INTEGER," +
                    "property TEXT,catId INTEGER,omde_num INTEGER, omde_price TEXT,shopId TEXT, req_pic TEXT," +
                    "reqpic_tozih TEXT, vazni INTEGER, min_order INTEGER, sabad_zarib INTEGER,is_cartoni INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS  likes" +
                    "(_id INTEGER ,name TEXT,price TEXT,img TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS  last5" +
                    "(_id INTEGER ,name TEXT,price TEXT,img TEXT,priceOmde TEXT,basteBandiVije TEXT, basteBandiVijePrice TEXT,offUser TEXT,minOmdeOrder TEXT,catid TEXT ,vazn TEXT )");

            db.execSQL("CREATE TABLE IF NOT EXISTS city" +
                    "(_id INTEGER ,name TEXT,province INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS ostan" +
                    "(_id INTEGER ,name TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS ostan" +
                    "(_id INTEGER ,name TEXT)");
        }


        /**
         * Only the cart and search history are dropped and rebuilt; the other tables keep their
         * rows and their old columns, since onCreate skips tables that already exist.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS sabadkharid");
            db.execSQL("DROP TABLE IF EXISTS lastSeached");
            onCreate(db);
        }

    }

    /**
     * Exceptions are only printed, and this is returned either way; if opening fails, db stays
     * null and isOpen() reports false.
     */
    public CartDatabase open() {
        try {
            helper = new DatabaseHelper(context);
            db = helper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public void close() {
        db.close();
    }

    public boolean isOpen() {
        if (db == null) {
            return false;
        } else {
            return db.isOpen();
        }
    }

    /**
     * Example: the first row the query returns has shop 5; adding a product of shop 7 returns
     * false, while adding shop 5 or shop "0" returns true. The count and first shop are read after
     * this insert, so the new row is already included.
     */
    public boolean addProduct(String name, String img, int prop_id, String price, String max_count, String num, String price2, String property, Integer catId, int omde_num, int omde_price, String shopId, int req_pic, int vazni, int min_order, int sabad_zarib, int is_cartoni) {

        // An empty property becomes "0", the same mapping the property lookups use, so later
        // matches by property find this row.
        if (property.length() == 0)
            property = "0";
        num = ShopUtils.toEnglishDigits(num);
        // The carton multiple wins over the caller's quantity, then the minimum order: with
        // sabad_zarib 6 the stored num is "6"; with sabad_zarib 1 and min_order 4 it is "4";
        // otherwise num stays as given, digits converted.
        if (sabad_zarib > 1)
            num = ShopUtils.toEnglishDigits(String.valueOf(sabad_zarib));
        else if (min_order > 0)
            num = ShopUtils.toEnglishDigits(String.valueOf(min_order));

        // values follow the column order of sabadkharid; reqpic_tozih starts empty
        db.execSQL("insert into sabadkharid values (?,?,?,?,?,?,?,?,?,?,?,?,?,'',?,?,?,?);",
                new Object[]{prop_id, name, img, price, num, max_count, price2, property, catId, omde_num, omde_price, shopId, req_pic, vazni, min_order, sabad_zarib, is_cartoni});
        // true when the cart holds items of a single shop only
        return getCartCount() <= 0 || shopId.equals("0") || shopId.equals(getFirstShopId() + "");

    }

    /**
     * Sets every item whose quantity is zero back to one.
     */
    public void fixZeroQuantities() {
        Cursor c = db.rawQuery("SELECT num,_id FROM sabadkharid", null);
        if (c != null) {
            try {
                c.moveToFirst();
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // setQuantity updates by _id alone, so every row with this _id becomes 1,
                    // whatever its property.
                    if (c.getFloat(0) == 0) {
                        setQuantity(c.getInt(1), 1);
                    }
                    c.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            c.close();
        }
    }

    public void saveOffline(String value, String part, Integer part_id) {
        // Deleting before inserting means this method leaves one row per part and part_id pair.
        db.delete("offline", "part=? and part_id=" + part_id, new String[]{part});
        // Single quotes are stripped from the stored value; the first column is written as null.
        db.execSQL("insert into offline values (null, ?, ?," + part_id + ");", new Object[]{part, value.replaceAll("'", "")});
    }

    public String getOfflineValue(String part, Integer part_id) {
        Cursor c = db.query(true, "offline", offlineColumns, "part=? and part_id=" + part_id, new String[]{part}, null, null, null, null);

        if (c != null) {
            c.moveToFirst();
        }
        // Column 2 is value. Callers check isOffline first: with no row the cursor has nothing to
        // read and getString throws.
        String value = c.getString(2);
        c.close();
        return value;
    }

    public Boolean isOffline(String part, int part_id) {
        Cursor c = db.query(true, "offline", offlineColumns, "part=? and part_id=" + part_id, new String[]{part}, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count > 0;
    }

    /**
     * The cursor comes back positioned on its first row, and the caller must close it.
     */
    public Cursor getLikes() {
        Cursor c = db.rawQuery("SELECT * FROM likes ", null);

        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getRecentSearches() {
        // Newest first, 15 at most: addSearch inserts with a null _id, so each new row gets a
        // larger key.
        Cursor c = db.rawQuery("select * from lastSeached order by _id desc limit 15", null);

        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public boolean isLiked(int id) {
        Cursor c = db.query(true, "likes", likeColumns, "_id=" + id, null, null, null, null, "1");
        int count = c.getCount();
        c.close();
        return count > 0;
    }

    /**
     * Shop "0" returns the request fields of every cart row; the caller owns and closes the
     * cursor.
     */
    public Cursor getRequestInfo(String shopId) {
        Cursor c;
        if (shopId.equals("0"))
            c = db.rawQuery("SELECT _id,num,property,req_pic,reqpic_tozih,is_cartoni FROM sabadkharid ", null);
        else {
            c = db.rawQuery("SELECT _id,num,property,req_pic,reqpic_tozih,is_cartoni FROM sabadkharid where shopId=?", new String[]{shopId});
        }
        if (c != null) {
            c.moveToFirst();
        }

        return c;
    }

    /**
     * Returns 0 when no row has this _id; with several rows it reads the first.
     */
    public int isCartoni(String id) {
        Cursor c = db.rawQuery("SELECT is_cartoni FROM sabadkharid where _id= ?", new String[]{id});
        int x = 0;
        if (c != null && c.getCount() > 0) {

            c.moveToFirst();
            x = c.getInt(0);
        }

        c.close();
        return x;

    }

    public float getQuantity(String id) {


        // vazni is selected, but only column 0 (num) is read; 0 is returned when the item is
        // absent.
        Cursor c = db.rawQuery("SELECT num,vazni FROM sabadkharid where _id= ?", new String[]{id});
        float x = 0;
        if (c != null && c.getCount() > 0) {

            c.moveToFirst();
            x = c.getFloat(0);
        }

        c.close();
        return x;
    }

    public float getQuantityWithProperty(String id, String property) {
        if (property.length() == 0)
            property = "0";

        Cursor c = db.rawQuery("SELECT num FROM sabadkharid where _id= ? and property=?", new String[]{id, property});
        float x = 0;
        if (c != null && c.getCount() > 0) {

            c.moveToFirst();
            x = c.getFloat(0);
        }

        c.close();
        return x;
    }

    public void setQuantityById(float num, String id) {
        // Float.toString gives text such as "2.5" or "3.0"; the num column's declared type gives
        // it real affinity in SQLite, so the text is stored as a number.
        String newVal = ShopUtils.toEnglishDigits(Float.toString(num));

        // Without a property filter, all rows of this _id get the new quantity.
        db.execSQL("update sabadkharid set num=? where _id=?", new Object[]{newVal, id});


    }

    public void setQuantityByIdWithProperty(float num, String id, String prop) {
        if (prop.length() == 0)
            prop = "0";
        String newVal = ShopUtils.toEnglishDigits(Float.toString(num));

        db.execSQL("update sabadkharid set num=? where _id=? and property=?", new Object[]{newVal, id, prop});


    }

    public void updateRequestPicture(String id, String req_pic, String reqpic_tozih) {

        db.execSQL("update sabadkharid set req_pic=?,reqpic_tozih=? where _id=?", new Object[]{req_pic, reqpic_tozih, id});

    }


    /**
     * A failing query, such as one made before open(), is reported as 0 items.
     */
    public int countByShop(String shop_id) {
        try {
            String where = null;
            String[] whereArgs = null;
            if (!shop_id.equals("0")) {
                where = "shopId=?";
                whereArgs = new String[]{shop_id};
            }
            // DISTINCT over every column counts rows that match in all columns only once.
            Cursor c = db.query(true, "sabadkharid", cartColumns, where, whereArgs, null, null, null, null);
            int i = c.getCount();
            c.close();
            return i;
        } catch (Exception e) {
            return 0;
        }
    }

    public int getCartCount() {

        Cursor c = db.query(true, "sabadkharid", cartColumns, null, null, null, null, null, null);
        int i = c.getCount();
        c.close();

        return i;
    }


    /**
     * Returns 0 for an empty cart. shopId is stored as text, and getInt reads it as a number.
     */
    public int getFirstShopId() {

        Cursor c = db.query(true, "sabadkharid", cartColumns, null, null, null, null, null, null);
        int shop_id = 0;
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            shop_id = c.getInt(c.getColumnIndex("shopId"));
        }
        c.close();
        return shop_id;
    }

    public Cursor getShopCursor() {

        // Grouping by shopId yields one row per shop in the cart.
        Cursor c = db.query(true, "sabadkharid", cartColumns, null, null, "shopId", null, null, null);
        c.moveToFirst();
        return c;
    }

    public Cursor getCartByShop(String shop_id) {
        String where = null;
        String[] whereArgs = null;
        if (!shop_id.equals("0")) {
            where = "shopId=?";
            whereArgs = new String[]{shop_id};
        }
        Cursor c = db.query(true, "sabadkharid", cartColumns, where, whereArgs, null, null, "shopId asc", null);
        if (c != null) {
            c.moveToFirst();

        }
        return c;
    }

    public int getTotalQuantity(String shop_id) {
        String where = null;
        String[] whereArgs = null;
        if (!shop_id.equals("0")) {
            where = "shopId=?";
            whereArgs = new String[]{shop_id};
        }
        Cursor c = db.query(true, "sabadkharid", cartColumns, where, whereArgs, null, null, null, null);
        float total = 0;
        if (c != null) {
            c.moveToFirst();
            c.moveToFirst();

            // Example: quantities 1.5 and 2.5 sum to 4; a total of 0.4 is raised to 1 so a
            // non-empty cart never reports 0, and 2.7 is cut to 2 by the cast.
            while (!c.isAfterLast()) {
                // Summed as a float, so quantities 1.5 and 2.5 give 4; only the total is cut to
                // an int.
                total += c.getFloat(4);
                c.moveToNext();
            }
            if (total < 1 && total > 0)
                total = 1;

        }
        if (c != null) {
            c.close();
        }
        return (int) total;
    }

    public String getTotalPriceFormatted(String shop_id) {
        String where = null;
        String[] whereArgs = null;
        if (!shop_id.equals("0")) {
            where = "shopId=?";
            whereArgs = new String[]{shop_id};
        }
        Cursor c = db.query(true, "sabadkharid", cartColumns, where, whereArgs, null, null, null, null);
        float total = 0;
        if (c != null) {

            c.moveToFirst();
            c.moveToFirst();

            while (!c.isAfterLast()) {
                // A price2 above 3 is used as the unit price, otherwise the text price is parsed,
                // so price must hold an integer string. Example: num 2, price "1000", price2 1200
                // gives 2400; with price2 0 it gives 2000.
                if (c.getInt(c.getColumnIndex("price2")) > 3)
                    total += (c.getFloat(4) * c.getInt(c.getColumnIndex("price2")));
                else
                    total += (c.getFloat(4) * Integer.parseInt(c.getString(3)));
                c.moveToNext();
            }
        }

        c.close();
        return ShopUtils.formatFloatWhole(total);

    }


    public String getTotalPayable(String shop_id) {
        String where = null;
        String[] whereArgs = null;
        if (!shop_id.equals("0")) {
            where = "shopId=?";
            whereArgs = new String[]{shop_id};
        }
        Cursor c = db.query(true, "sabadkharid", cartColumns, where, whereArgs, null, null, null, null);
        float total = 0;
        if (c != null) {

            c.moveToFirst();
            c.moveToFirst();

            while (!c.isAfterLast()) {
                // Example: num 12, omde_num 10, price "1000", omde_price "900" adds 10800; with
                // num 8 it adds 8000. omde_num 0 leaves the regular price in place.
                float num = c.getFloat(4);
                int omde_num = c.getInt(9);
                String unitPrice = c.getString(3);
                // the bulk price applies once the quantity reaches omde_num
                if (omde_num > 0)
                    if (num >= omde_num)
                        unitPrice = c.getString(10);
                total += (c.getFloat(4) * Integer.parseInt(unitPrice));
                c.moveToNext();
            }
        }

        c.close();
        return ShopUtils.formatFloatWhole(total);

    }

    public Integer getTotalDiscount(String shop_id) {
        String where = null;
        String[] whereArgs = null;
        if (!shop_id.equals("0")) {
            where = "shopId=?";
            whereArgs = new String[]{shop_id};
        }
        Cursor c = db.query(true, "sabadkharid", cartColumns, where, whereArgs, null, null, null, null);
        float total = 0;
        if (c != null) {

            c.moveToFirst();
            c.moveToFirst();

            while (!c.isAfterLast()) {
                float num = c.getFloat(4);
                int omde_num = c.getInt(c.getColumnIndex("omde_num"));
                int price = Integer.parseInt(c.getString(3));


                // Bulk case: with num 10, omde_num 10, omde_price 900 and price2 1200 each unit
                // saves 300, adding 3000; with price2 0 and price 1000 each saves 100, adding
                // 1000.
                if (num >= omde_num && omde_num > 0 && c.getInt(c.getColumnIndex("omde_price")) > 0) {
                    if (c.getInt(c.getColumnIndex("price2")) > 0)
                        price = (c.getInt(c.getColumnIndex("price2")) - c.getInt(c.getColumnIndex("omde_price")));
                    else
                        price = price - c.getInt(c.getColumnIndex("omde_price"));

                    total += (c.getFloat(4) * price);
                } else if (c.getInt(c.getColumnIndex("price2")) > 0) {
                    total += (c.getFloat(4) * (c.getInt(c.getColumnIndex("price2")) - price));
                }
                c.moveToNext();
            }
        }

        c.close();
        return (int) total;

    }

    /**
     * Example: cart rows from shops 5 and 7 give "5,7,0", one entry per distinct shopId followed
     * by a trailing "0". An empty cart gives null.
     */
    public String getShopIdsList() {
        String res = null;
        Cursor c = db.query(true, "sabadkharid", cartColumns, null, null, "shopId", null, null, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();

                c.moveToFirst();
                res = "";
                while (!c.isAfterLast()) {
                    res += c.getString(c.getColumnIndex("shopId")) + ",";
                    c.moveToNext();
                }
                res += "0";

                c.close();
            }

        }

        return res;
    }

    public boolean isInCart(String _id) {
        // An empty id returns false without querying.
        if (_id.length() == 0)
            return false;
        Cursor c = db.query(true, "sabadkharid", cartColumns, "_id=?", new String[]{_id}, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count > 0;
    }

    public boolean isInCartWithProperty(String _id, String property) {
        if (property.length() == 0)
            property = "0";
        if (_id.length() == 0)
            return false;
        Cursor c = db.query(true, "sabadkharid", cartColumns, "_id=? and property=?", new String[]{_id, property}, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count > 0;
    }

    /**
     * Counts rows with this _id and property, with an empty property matched as "0".
     */
    public int getCount(int _id, String property) {
        if (property.length() == 0)
            property = "0";

        Cursor c = db.query(true, "sabadkharid", cartColumns, "_id=" + _id + " and property=?", new String[]{property}, null, null, null, null);

        int i = c.getCount();
        c.close();
        return i;
    }

    /**
     * Unliking deletes every likes row with this id; liking inserts one. The id must parse as an
     * integer, or parseInt throws.
     */
    public void setLike(boolean status, String _id, String name, String price1, String img) {
        if (!status)
            db.delete("likes", "_id=" + Integer.parseInt(_id), null);
        else {
            db.execSQL("insert into likes values (" + Integer.parseInt(_id) + ", ?, ?, ?);", new Object[]{name, price1, img});
        }
    }

    /**
     * Stores a search term, moving an existing identical term to the newest position.
     */
    public void addSearch(String value) {
        // An existing identical term is deleted first, so the insert below gives it the newest key
        // and it comes back at the top of getRecentSearches.
        Cursor c = db.rawQuery("select _id from lastSeached WHERE value=? limit 1", new String[]{value});
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                db.delete("lastSeached", "_id=" + c.getInt(0), null);
            }
        }

        db.execSQL("insert into lastSeached values (null,?);", new Object[]{value});
    }

    public void removeFromCart(String prop_id) {
        db.delete("sabadkharid", "_id=?", new String[]{prop_id});
    }

    public void removeCartItemWithProperty(String prop_id, String property) {
        db.delete("sabadkharid", "_id=? and property=?", new String[]{prop_id, property});
    }

    public void removeFromCartDefaultProperty(String prop_id, String property) {
        // Maps an empty property to "0", matching how addProduct stored it.
        if (property.length() == 0)
            property = "0";
        db.delete("sabadkharid", "_id=? and property=?", new String[]{prop_id, property});
    }

    public void clearSearchHistory() {
        db.delete("lastSeached", null, null);
    }

    /**
     * A quantity of 0 becomes 1, and a negative value leaves the row unchanged. The update matches
     * _id alone, so every property variant of the item changes.
     */
    public void setQuantity(int id, float new_val) {
        if (new_val == 0)
            new_val = 1;
        if (new_val >= 0) {

            String newVal = ShopUtils.toEnglishDigits(Float.toString(new_val));

            db.execSQL("update sabadkharid set num=" + newVal + " where _id=" + id);
        }
    }

    public void setQuantityWithProperty(int id, float toval, String property) {
        if (property.length() == 0)
            property = "0";
        // Same rules as setQuantity, but only the row with this property changes.
        if (toval == 0) toval = 1;
        if (toval >= 0) {

            String newVal = ShopUtils.toEnglishDigits(Float.toString(toval));

            db.execSQL("update sabadkharid set num=" + newVal + " where _id=" + id + " and property=?", new Object[]{property});
        }
    }

    public void updatePrices(String id, String price, String price2) {


        db.execSQL("update sabadkharid set price=?,price2=? where _id=?", new Object[]{price, price2, id});
    }

    /**
     * With shop "0" the where clause is null, so every cart row is deleted.
     */
    public void deleteByShop(String shopId) {
        String where = null;
        String[] whereArgs = null;
        if (!shopId.equals("0")) {
            where = "shopId=?";
            whereArgs = new String[]{shopId};
        }
        db.delete("sabadkharid", where, whereArgs);
    }
}
