package storebackend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend's data: users, shops, payment modes and catalogue from the seed file, plus every
 * purchase, stock entry, physical count and valuation the app saves. Each public-to-the-package
 * method answers one endpoint (E1-E15 in API.md) and returns the reply object. Callers hold the
 * store's lock, so nothing here is synchronized itself.
 */
final class Store {

    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy", Locale.US);
    static final String CREDIT_MODE = "Khata";

    static final class Product {
        String name, code, brand, barcode;
    }

    static final class Shop {
        String id, name;
        final List<Product> products = new ArrayList<>();
    }

    static final class User {
        String uid, tag, password, type, name;
        JSONObject profile;
        final List<Shop> shops = new ArrayList<>();
    }

    /** One product row: quantity and price are kept as normalised text ("2.5", "40.00"). */
    static final class Line {
        String name, code, qty, price;

        BigDecimal q() { return orZero(dec(qty)); }
        BigDecimal p() { return orZero(dec(price)); }
        boolean hasPrice() { BigDecimal v = dec(price); return v != null && v.signum() > 0; }
    }

    static final class Purchase {
        String code, vendor, bill, payStatus, payReference, txnDetails, remarks;
        String inputCredit, taxType, taxAmount, creditAmount, totalTransaction, amountBill;
        String category, storage;
        boolean updateStock;
        Shop shop;
        User by, stockBy;
        LocalDateTime created, modified;
        List<String[]> payments = new ArrayList<>();
        List<Line> products = new ArrayList<>();
    }

    /** A stock entry. One linked to a purchase has no stock code of its own. */
    static final class StockEntry {
        int seq;
        String stockCode, status, resource, reference, storage, remarks, totalAmount;
        String orderStatus = "";
        Purchase purchase;
        Shop shop;
        User by;
        LocalDateTime created, updated;
        List<Line> lines = new ArrayList<>();

        boolean add() { return "Add".equalsIgnoreCase(status); }
    }

    static final class PhysicalCount {
        String code, remarks;
        Shop shop;
        User by;
        LocalDateTime created;
        List<String[]> rows = new ArrayList<>();
    }

    static final class Valuation {
        String mode, unitCost, totalCost;
        User by;
        LocalDateTime saved;
    }

    /** One stock line together with its entry. */
    record Move(StockEntry entry, Line line) {
        BigDecimal signed() { return entry.add() ? line.q() : line.q().negate(); }
    }

    /** Running figures for one product in one shop. */
    static final class Tally {
        Shop shop;
        String name;
        BigDecimal in = BigDecimal.ZERO, out = BigDecimal.ZERO, costQty = BigDecimal.ZERO, costSum = BigDecimal.ZERO;

        BigDecimal balance() { return in.subtract(out); }
        BigDecimal avgUnit() {
            return costQty.signum() == 0 ? BigDecimal.ZERO : costSum.divide(costQty, 2, RoundingMode.HALF_UP);
        }
    }

    private final List<String> paymentModes = new ArrayList<>();
    private final List<Shop> shops = new ArrayList<>();
    private final List<User> users = new ArrayList<>();
    private final List<Purchase> purchases = new ArrayList<>();
    private final List<StockEntry> stock = new ArrayList<>();
    private final List<PhysicalCount> counts = new ArrayList<>();
    private final Map<String, Valuation> valuations = new HashMap<>();
    private final Set<String> sessions = new HashSet<>();
    private int nextPurchase = 1001, nextStock = 1001, nextCount = 1001, nextSeq = 1;

    Store(JSONObject seed) throws JSONException {
        JSONArray modes = seed.getJSONArray("payment_modes");
        for (int i = 0; i < modes.length(); i++) paymentModes.add(modes.getString(i));
        JSONArray shopArr = seed.getJSONArray("shops");
        for (int i = 0; i < shopArr.length(); i++) {
            JSONObject s = shopArr.getJSONObject(i);
            Shop shop = new Shop();
            shop.id = s.getString("shopid");
            shop.name = s.getString("shop_name");
            JSONArray items = s.getJSONArray("products");
            for (int j = 0; j < items.length(); j++) {
                JSONObject it = items.getJSONObject(j);
                Product p = new Product();
                p.name = it.getString("item_name");
                p.code = it.getString("product_code");
                p.brand = it.optString("product_brand", "");
                p.barcode = it.optString("barcode", "");
                shop.products.add(p);
            }
            shops.add(shop);
        }
        JSONArray userArr = seed.getJSONArray("users");
        for (int i = 0; i < userArr.length(); i++) {
            JSONObject u = userArr.getJSONObject(i);
            User user = new User();
            user.uid = u.getString("uid");
            user.tag = u.getString("tag");
            user.password = u.getString("password");
            user.type = u.getString("u_type");
            user.name = u.getString("name");
            user.profile = u;
            JSONArray ids = u.getJSONArray("shops");
            for (int j = 0; j < ids.length(); j++) {
                String id = ids.getString(j);
                shops.stream().filter(s -> s.id.equals(id)).findFirst().ifPresent(user.shops::add);
            }
            users.add(user);
        }
    }

    boolean isLoggedIn(String uid) {
        return sessions.contains(uid);
    }

    // ---------------------------------------------------------------- E1, E2: login and logout

    JSONObject login(String tagSegment, String password) {
        String tag = (tagSegment.startsWith("!") ? tagSegment.substring(1) : tagSegment).trim();
        User u = users.stream().filter(x -> x.tag.equals(tag) && x.password.equals(password))
                .findFirst().orElse(null);
        if (u == null) {
            return obj("success", "false", "data", obj("msg", "Login failed", "ui_msg", "Invalid tag or password"));
        }
        sessions.add(u.uid);
        JSONArray shopArr = new JSONArray();
        for (Shop s : u.shops) shopArr.put(obj("shop_name", s.name, "shopid", s.id));
        JSONArray modeArr = new JSONArray();
        for (String m : paymentModes) modeArr.put(obj("paymentmode", m));
        JSONObject data = obj("msg", "Login successful", "ui_msg", "Welcome " + u.name,
                "uid", u.uid, "shopDetails", shopArr.toString(), "paymentMode", modeArr.toString(),
                "xtag", u.tag, "u_type", u.type, "name", u.name);
        for (String key : List.of("mail", "mobile", "door_no", "appartment_name", "address1", "address2",
                "landmark", "locality", "city", "pin", "state", "country", "reg_date", "rating", "profile_img_url")) {
            put(data, key, u.profile.optString(key, ""));
        }
        return obj("success", "true", "data", data);
    }

    JSONObject logout(String uid) {
        sessions.remove(uid);
        return obj("success", "true", "data", obj("msg", "Logged out", "uid", uid));
    }

    // ---------------------------------------------------------------- E3, E4: suggestions and lookups

    JSONObject suggest(Map<String, String> p) {
        String type = p.getOrDefault("search_type", "");
        User u = user(p);
        Shop shop = shopNamed(u, p.get("shop_name"));
        switch (type) {
            case "search_vendor":
                return textList(p.get("vendorname"), "name", newestPurchases(shop), x -> x.vendor);
            case "search_transaction_details":
                return textList(p.get("product_description"), "txn_details", newestPurchases(shop), x -> x.txnDetails);
            case "search_resourcename":
                return textList(p.get("resourcename"), "name", newestEntries(shop), x -> x.resource);
            case "stock_reference":
                return textList(p.get("stockreference"), "reference", newestEntries(shop), x -> x.reference);
            case "search_product_name":
                return productsByName(shop, p.getOrDefault("item_name", ""));
            case "search_product_code":
                Product found = shop == null ? null : shop.products.stream()
                        .filter(x -> x.code.equalsIgnoreCase(p.getOrDefault("product_code", "").trim()))
                        .findFirst().orElse(null);
                return found == null
                        ? obj("success", "false", "product_code", "", "productname", "")
                        : obj("success", "true", "product_code", found.code, "productname", found.name);
            default:
                return obj("success", "false", "msg", "Unknown search type", "data", new JSONArray());
        }
    }

    private static <T> JSONObject textList(String text, String key, List<T> source, Function<T, String> field) {
        String needle = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        Set<String> seen = new LinkedHashSet<>();
        for (T item : source) {
            String value = field.apply(item);
            if (value != null && !value.isBlank() && value.toLowerCase(Locale.ROOT).contains(needle)) {
                seen.add(value.trim());
            }
            if (seen.size() == 20) break;
        }
        JSONArray data = new JSONArray();
        for (String v : seen) data.put(obj(key, v));
        return obj("success", seen.isEmpty() ? "false" : "true", "msg", seen.size() + " found", "data", data);
    }

    private static JSONObject productsByName(Shop shop, String text) {
        String needle = text.trim().toLowerCase(Locale.ROOT);
        JSONArray data = new JSONArray();
        if (shop != null) {
            for (Product x : shop.products) {
                if (x.name.toLowerCase(Locale.ROOT).contains(needle)) {
                    data.put(obj("item_name", x.name, "product_code", x.code, "product_brand", x.brand));
                }
            }
        }
        return data.length() == 0
                ? obj("success", "false", "msg", "No product found", "data", data)
                : obj("success", "true", "msg", data.length() + " products found", "data", data);
    }

    JSONObject barcode(String shopName, String code, String uid) {
        Shop shop = shopNamed(users.stream().filter(x -> x.uid.equals(uid)).findFirst().orElse(null), shopName);
        Product found = shop == null ? null : shop.products.stream()
                .filter(x -> !x.barcode.isEmpty() && x.barcode.equals(code.trim())).findFirst().orElse(null);
        return found == null
                ? obj("success", "false", "failure", "Product does not exist in shop")
                : obj("success", "true", "product_name", found.name, "shop_product_code", found.code);
    }

    // ---------------------------------------------------------------- E5, E6: purchases

    JSONObject savePurchase(Map<String, String> p) {
        User u = user(p);
        Shop shop = shopNamed(u, p.get("shop_name"));
        if (shop == null || p.getOrDefault("vendorname", "").isBlank()) {
            return obj("success", "false", "success2", "false");
        }
        Purchase pu = new Purchase();
        pu.code = "PUR" + nextPurchase++;
        pu.by = u;
        pu.created = now();
        fillPurchase(pu, shop, p);
        purchases.add(pu);
        boolean stocked = applyPurchaseStock(pu, u);
        return obj("success", "true", "success2", String.valueOf(stocked));
    }

    JSONObject updatePurchase(Map<String, String> p) {
        User u = user(p);
        Shop shop = shopNamed(u, p.get("shop_name"));
        Purchase pu = purchase(p.get("hidden_purchasecode"));
        if (shop == null || pu == null || p.getOrDefault("vendorname", "").isBlank()) {
            return obj("success", "false", "success2", "false");
        }
        fillPurchase(pu, shop, p);
        boolean stocked = applyPurchaseStock(pu, u);
        return obj("success", "true", "success2", String.valueOf(stocked));
    }

    private void fillPurchase(Purchase pu, Shop shop, Map<String, String> p) {
        pu.shop = shop;
        pu.vendor = p.getOrDefault("vendorname", "").trim();
        pu.bill = p.getOrDefault("billnumber", "").trim();
        pu.payStatus = p.getOrDefault("payment", "").trim().equals("Partlypaid") ? "Partly Paid" : p.getOrDefault("payment", "").trim();
        pu.payReference = p.getOrDefault("paymentreference", "").trim();
        pu.txnDetails = p.getOrDefault("transaction_details", "").trim();
        pu.remarks = p.getOrDefault("remarks", "").trim();
        pu.inputCredit = String.valueOf("true".equalsIgnoreCase(p.getOrDefault("input_credit", "").trim()));
        pu.taxType = pu.inputCredit.equals("true") ? p.getOrDefault("taxType", "").trim() : "";
        pu.taxAmount = pu.taxType.isEmpty() ? "" : moneyText(p.get("taxAmount"));
        pu.payments = new ArrayList<>();
        boolean credit = pu.payStatus.equalsIgnoreCase("Credit");
        if (!credit) {
            for (JSONArray row : rows(p.get("payment_details"))) {
                String mode = row.optString(0, "").trim();
                if (!mode.isEmpty()) pu.payments.add(new String[] {mode, moneyText(row.optString(1, ""))});
            }
        }
        pu.creditAmount = credit ? moneyText(p.get("paymentamount")) : "";
        BigDecimal paid = BigDecimal.ZERO;
        for (String[] pay : pu.payments) paid = paid.add(orZero(dec(pay[1])));
        BigDecimal total = dec(p.get("totaltransaction"));
        pu.totalTransaction = money(total != null ? total : credit ? orZero(dec(pu.creditAmount)) : paid);
        pu.amountBill = moneyText(p.get("amount_bill"));
        pu.updateStock = "1".equals(p.getOrDefault("updatestock", "").trim());
        pu.category = pu.updateStock ? "" : p.getOrDefault("purchase_category", "").trim();
        pu.storage = p.getOrDefault("storagelocation", "").trim();
        pu.products = lines(shop, p.get("product_details"));
        pu.modified = now();
    }

    /** Keeps the purchase's linked "Add" stock entry in step with it; true when stock was stored. */
    private boolean applyPurchaseStock(Purchase pu, User u) {
        StockEntry linked = linkedEntry(pu);
        if (!pu.updateStock || pu.products.isEmpty()) {
            if (linked != null) stock.remove(linked);
            pu.updateStock = false;
            pu.stockBy = null;
            return false;
        }
        if (linked == null) {
            linked = new StockEntry();
            linked.seq = nextSeq++;
            linked.purchase = pu;
            linked.by = u;
            linked.created = now();
            stock.add(linked);
        }
        linked.shop = pu.shop;
        linked.status = "Add";
        linked.resource = pu.vendor;
        linked.reference = pu.bill;
        linked.storage = pu.storage;
        linked.remarks = pu.remarks;
        linked.lines = new ArrayList<>(pu.products);
        linked.totalAmount = pu.amountBill;
        linked.updated = now();
        pu.stockBy = u;
        return true;
    }

    // ---------------------------------------------------------------- E7: load for editing

    JSONObject edit(Map<String, String> p) {
        String page = p.getOrDefault("pagetype", "");
        if (page.equals("Purchase_Page")) return editPurchase(purchase(p.get("purchasecode")));
        if (page.equals("Stock_Page")) return editStock(entry(p.get("stockcode")));
        if (page.equals("Stock_Valuation_Page")) return negativeAsNewStock(p);
        return obj("success", "false", "msg", "Unknown page type", "datafrom", "", "shop_name", "",
                "productname", "", "data", new JSONArray(), "purchasedata", new JSONArray(), "stockdata", new JSONArray());
    }

    private JSONObject editPurchase(Purchase pu) {
        if (pu == null) return obj("success", "false", "purchasedata", new JSONArray(), "stockdata", new JSONArray());
        List<String[]> pays = new ArrayList<>(pu.payments);
        if (pu.payStatus.equalsIgnoreCase("Credit")) {
            pays.clear();
            pays.add(new String[] {CREDIT_MODE, pu.creditAmount});
        }
        if (pays.isEmpty()) pays.add(new String[] {"", "0.00"});
        JSONArray header = new JSONArray();
        for (String[] pay : pays) {
            header.put(obj("vendor_name", pu.vendor, "bill_number", pu.bill, "pay_reference", pu.payReference,
                    "product_description", pu.txnDetails, "remarks", pu.remarks, "purchase_code", pu.code,
                    "purchase_by", pu.by.name, "create_datetime", STAMP.format(pu.created),
                    "stock_update_by", pu.stockBy == null ? "" : pu.stockBy.name,
                    "stock_update_status", pu.updateStock ? "1" : "0", "pay_status", pu.payStatus,
                    "title", pu.shop.name, "pay_mode", pay[0], "pay_amount", pay[1],
                    "total_transaction", pu.totalTransaction, "input_credit", pu.inputCredit,
                    "tax_type", pu.taxType, "tax_amount", pu.taxAmount, "purchase_category", pu.category,
                    "amount_bill", pu.amountBill, "modified_datetime", STAMP.format(pu.modified)));
        }
        JSONArray stockData = new JSONArray();
        StockEntry linked = linkedEntry(pu);
        if (linked != null) {
            for (Line l : linked.lines) {
                stockData.put(obj("storage_location", linked.storage, "product_code", l.code,
                        "item_name", l.name, "qty", l.qty, "price", l.price));
            }
        }
        return obj("success", "true", "purchasedata", header, "stockdata", stockData);
    }

    private JSONObject editStock(StockEntry e) {
        if (e == null) return obj("success", "false", "datafrom", "", "data", new JSONArray());
        JSONArray data = new JSONArray();
        for (Line l : e.lines) data.put(stockRow(e, l));
        return obj("success", "true", "datafrom", e.purchase != null ? "Purchase Data" : "Stock Data", "data", data);
    }

    private JSONObject negativeAsNewStock(Map<String, String> p) {
        String shopName = p.getOrDefault("shop_name", "");
        String product = p.getOrDefault("productname", "").trim();
        Shop shop = shopNamed(user(p), shopName);
        JSONArray data = new JSONArray();
        if (shop == null || product.isEmpty()) {
            return obj("success", "false", "shop_name", shopName, "productname", product, "data", data);
        }
        String code = shop.products.stream().filter(x -> x.name.equalsIgnoreCase(product))
                .map(x -> x.code).findFirst().orElse(null);
        if (code == null) {
            code = moves(List.of(shop)).stream().map(Move::line)
                    .filter(l -> l.name.equalsIgnoreCase(product) && !l.code.isEmpty())
                    .reduce((a, b) -> b).map(l -> l.code).orElse(null);
        }
        if (code != null) data.put(obj("title", product, "field_shop_product_code_value", code));
        return obj("success", "true", "shop_name", shop.name, "productname", product, "data", data);
    }

    // ---------------------------------------------------------------- E8, E9, E10: stock entries and counts

    JSONObject saveStock(Map<String, String> p) {
        User u = user(p);
        Shop shop = shopNamed(u, p.get("shop_name"));
        String status = p.getOrDefault("stock_status", "").trim();
        List<Line> lines = lines(shop, p.get("product_details"));
        if (shop == null || !(status.equals("Add") || status.equals("Reduce")) || lines.isEmpty()) {
            return obj("success", "false", "msg", "Stock entry not saved");
        }
        StockEntry e = new StockEntry();
        e.seq = nextSeq++;
        e.stockCode = "STK" + nextStock++;
        e.by = u;
        e.created = now();
        e.updated = e.created;
        fillStock(e, shop, status, p, lines);
        stock.add(e);
        return obj("success", "true", "msg", "Stock saved as " + e.stockCode);
    }

    JSONObject updateStock(Map<String, String> p) {
        User u = user(p);
        Shop shop = shopNamed(u, p.get("shop_name"));
        StockEntry e = entry(p.get("hidden_stockcode"));
        String status = p.getOrDefault("stock_status", "").trim();
        List<Line> lines = lines(shop, p.get("product_details"));
        if (shop == null || e == null) return obj("success", "false", "msg", "Stock entry not found");
        if (lines.isEmpty()) return obj("success", "false", "msg", "Add at least one product");
        if (e.purchase != null) {
            e.lines = lines;
            e.totalAmount = moneyText(p.get("total_amount"));
        } else {
            if (!(status.equals("Add") || status.equals("Reduce"))) return obj("success", "false", "msg", "Unknown stock status");
            fillStock(e, shop, status, p, lines);
        }
        LocalDate day = parseDay(p.get("stk_update_date"));
        e.updated = day == null ? now() : day.atTime(LocalTime.now().truncatedTo(ChronoUnit.SECONDS));
        return obj("success", "true", "msg", "Stock updated");
    }

    private static void fillStock(StockEntry e, Shop shop, String status, Map<String, String> p, List<Line> lines) {
        e.shop = shop;
        e.status = status;
        e.resource = p.getOrDefault("stock_resource", "").trim();
        e.reference = p.getOrDefault("stock_reference", "").trim();
        e.storage = p.getOrDefault("storage_location", "").trim();
        e.remarks = p.getOrDefault("stk_remarks", "").trim();
        e.totalAmount = moneyText(p.get("total_amount"));
        e.lines = lines;
    }

    JSONObject physicalCount(Map<String, String> p) {
        User u = user(p);
        Shop shop = shopNamed(u, p.get("shop_name"));
        PhysicalCount c = new PhysicalCount();
        for (JSONArray row : rows(p.get("product_details"))) {
            String name = row.optString(0, "").trim();
            if (!name.isEmpty()) {
                c.rows.add(new String[] {name, row.optString(1, "").trim(), row.optString(2, "").trim(), row.optString(3, "").trim()});
            }
        }
        if (shop == null || c.rows.isEmpty()) return obj("success", "false", "msg", "Physical stock not saved");
        c.code = "PHY" + nextCount++;
        c.shop = shop;
        c.by = u;
        c.remarks = p.getOrDefault("phy_remarks", "").trim();
        c.created = now();
        counts.add(c);
        return obj("success", "true", "msg", "Physical stock saved as " + c.code);
    }

    JSONArray physicalCounts() {
        JSONArray list = new JSONArray();
        for (PhysicalCount c : counts) {
            JSONArray rows = new JSONArray();
            for (String[] row : c.rows) rows.put(new JSONArray(List.of(row)));
            list.put(obj("code", c.code, "shop", c.shop.name, "remarks", c.remarks, "rows", rows));
        }
        return list;
    }

    // ---------------------------------------------------------------- E11: history lists

    JSONObject history(Map<String, String> p) {
        User u = user(p);
        String type = p.getOrDefault("type", "");
        if (u == null) return obj("success", "false", "msg", "Unknown user", "data", new JSONArray());
        switch (type) {
            case "all_purchase_stock_history": return purchaseHistory(u, p, false);
            case "search_purchase_stock_history": return purchaseHistory(u, p, true);
            case "all_stock_history": return stockHistory(u, p, false);
            case "stock_search_filter": return stockHistory(u, p, true);
            default: return obj("success", "false", "msg", "Unknown history type", "data", new JSONArray());
        }
    }

    /** The "all" type (the tab's opening list) keeps to the date range; the search type applies every filter field. */
    private JSONObject purchaseHistory(User u, Map<String, String> p, boolean filtered) {
        List<Shop> scope = filtered ? shopsNamed(u, p.get("shop_name")) : u.shops;
        LocalDate from = parseDay(p.get("from_date"));
        LocalDate to = parseDay(p.get("to_date"));
        String mode = filtered ? p.getOrDefault("search_paymode", "All").trim() : "All";
        String status = filtered ? p.getOrDefault("search_payment_status", "All").trim() : "All";
        String text = filtered ? p.getOrDefault("search_common_name", "").trim() : "";
        JSONArray data = new JSONArray();
        List<Purchase> list = new ArrayList<>(purchases);
        list.sort(Comparator.comparing((Purchase x) -> x.modified).thenComparing(x -> x.code).reversed());
        for (Purchase pu : list) {
            boolean credit = pu.payStatus.equalsIgnoreCase("Credit");
            List<String> modes = credit ? List.of(CREDIT_MODE) : pu.payments.stream().map(x -> x[0]).distinct().toList();
            if (!scope.contains(pu.shop) || !inRange(pu.modified, from, to)) continue;
            if (!isAll(mode) && modes.stream().noneMatch(m -> canonicalMode(m).equalsIgnoreCase(canonicalMode(mode)))) continue;
            if (!isAll(status) && !pu.payStatus.equalsIgnoreCase(status.equals("Partlypaid") ? "Partly Paid" : status)) continue;
            if (!containsAny(text, pu.code, pu.vendor, pu.bill, pu.payReference, pu.txnDetails, pu.remarks)) continue;
            BigDecimal paid = BigDecimal.ZERO;
            for (String[] pay : pu.payments) paid = paid.add(orZero(dec(pay[1])));
            data.put(obj("purchase_code", pu.code, "vendor_name", pu.vendor, "bill_number", pu.bill,
                    "pay_status", pu.payStatus, "pay_mode", String.join(", ", modes), "pay_reference", pu.payReference,
                    "product_description", pu.txnDetails, "total_transaction", pu.totalTransaction,
                    "modified_datetime", STAMP.format(pu.modified),
                    "pay_amount", credit ? pu.creditAmount : money(paid), "name", pu.by.name,
                    "title", pu.shop.name, "stock_update_status", pu.updateStock ? "1" : "0"));
        }
        return obj("success", "true", "msg", data.length() + " records", "data", data);
    }

    /**
     * Stock lines, newest first. With stkDifferentiator "Stocks Valuation" only the "Add" lines
     * that carry no price are listed (the valuation pre-check: the average cost is taken from
     * priced "Add" lines, while a "Reduce" line needs no price); otherwise every line. The "all"
     * type keeps to the date range on the history tab, but not for the valuation pre-check.
     */
    private JSONObject stockHistory(User u, Map<String, String> p, boolean filtered) {
        boolean noPriceOnly = "Stocks Valuation".equals(p.getOrDefault("stkDifferentiator", "").trim());
        boolean dated = filtered || !noPriceOnly;
        List<Shop> scope = filtered ? shopsNamed(u, p.get("shop_name")) : u.shops;
        LocalDate from = dated ? parseDay(p.get("from_date")) : null;
        LocalDate to = dated ? parseDay(p.get("to_date")) : null;
        String status = filtered ? p.getOrDefault("stk_status", "All").trim() : "All";
        String text = filtered ? p.getOrDefault("stk_search_common_name", "").trim() : "";
        List<Move> list = moves(scope);
        list.sort(Comparator.comparing((Move m) -> m.entry.updated).thenComparing(m -> m.entry.seq).reversed());
        JSONArray data = new JSONArray();
        for (Move m : list) {
            StockEntry e = m.entry;
            if (noPriceOnly && (!e.add() || m.line.hasPrice())) continue;
            if (!inRange(e.updated, from, to) || (!isAll(status) && !e.status.equalsIgnoreCase(status))) continue;
            if (!containsAny(text, e.stockCode, e.purchase == null ? null : e.purchase.code, e.resource,
                    e.reference, m.line.name, m.line.code)) continue;
            data.put(stockRow(e, m.line));
        }
        return obj("success", "true", "msg", data.length() + " records", "data", data);
    }

    /** One stock line in the E7-B / E11-B shape. */
    private static JSONObject stockRow(StockEntry e, Line l) {
        return obj("title", e.shop.name, "stock_code", e.stockCode, "purchasecode", e.purchase == null ? null : e.purchase.code,
                "stock_status", e.status, "productdescription", e.resource, "billnumber", e.reference,
                "storage_location", e.storage, "stock_remarks", e.remarks, "stockupdateby", e.by.name, "name", e.by.name,
                "stock_create_datetime", STAMP.format(e.created), "stock_update_datetime", STAMP.format(e.updated),
                "product_code", l.code, "item_name", l.name, "qty", l.qty, "price", l.price,
                "stk_total_amount", money(l.q().multiply(l.p())));
    }

    // ---------------------------------------------------------------- E12, E13, E14: valuation

    JSONObject valuation(Map<String, String> p) {
        User u = user(p);
        String type = p.getOrDefault("stktype", "");
        if (u == null) return obj("success", "false", "msg", "Unknown user", "data", new JSONArray());
        if (!type.equals("stockdetails") && !type.equals("stockNegativeClosebalance")) {
            return obj("success", "false", "msg", "Unknown stock type", "data", new JSONArray());
        }
        JSONArray data = new JSONArray();
        int serial = 1;
        for (Tally t : tallies(u.shops)) {
            BigDecimal balance = t.balance();
            if (type.equals("stockNegativeClosebalance")) {
                if (balance.signum() < 0) data.put(new JSONArray(List.of(String.valueOf(serial++), t.shop.name, t.name, plain(balance))));
            } else {
                BigDecimal unit = t.avgUnit();
                Valuation v = valuations.get(key(t.shop, t.name));
                boolean custom = v != null && !v.mode.equals("Default");
                BigDecimal alterUnit = custom ? orZero(dec(v.unitCost)) : unit;
                data.put(new JSONArray(List.of(String.valueOf(serial++), t.shop.name, t.name, plain(balance),
                        money(unit), money(balance.multiply(unit)), custom ? v.mode : "Default",
                        money(alterUnit), money(balance.multiply(alterUnit)))));
            }
        }
        return obj("success", "true", "msg", data.length() + " records", "data", data);
    }

    /** E13: the rate of the product in the shop's latest purchase (then latest priced Add entry). */
    JSONObject lastPurchasePrice(Map<String, String> p) {
        Shop shop = shopNamed(user(p), p.get("shop_name"));
        String product = p.getOrDefault("productname", "").trim();
        if (shop == null) return obj("success", "false", "msg", "Unknown shop", "data", "0");
        List<Purchase> list = newestPurchases(shop);
        list.sort(Comparator.comparing((Purchase x) -> x.created).thenComparing(x -> x.code).reversed());
        for (Purchase pu : list) {
            StockEntry linked = linkedEntry(pu);
            for (Line l : linked != null ? linked.lines : pu.products) {
                if (l.name.equalsIgnoreCase(product) && l.hasPrice()) return obj("success", "true", "data", money(l.p()));
            }
        }
        for (StockEntry e : newestEntries(shop)) {
            for (Line l : e.lines) {
                if (e.add() && l.name.equalsIgnoreCase(product) && l.hasPrice()) return obj("success", "true", "data", money(l.p()));
            }
        }
        return obj("success", "false", "msg", "No purchase price for " + product, "data", "0");
    }

    JSONObject saveValuation(Map<String, String> p) {
        User u = user(p);
        Shop shop = shopNamed(u, p.get("shop_name"));
        String product = p.getOrDefault("productname", "").trim();
        String mode = p.getOrDefault("altermode", "").trim();
        BigDecimal unit = dec(p.get("alterunitcost"));
        if (shop == null || product.isEmpty() || unit == null
                || !List.of("Default", "Manual", "Last Purchase Price").contains(mode)) {
            return obj("success", "false", "msg", "Stock valuation not saved");
        }
        Valuation v = new Valuation();
        v.mode = mode;
        v.unitCost = money(unit);
        v.totalCost = moneyText(p.get("altertotalamount"));
        v.by = u;
        v.saved = now();
        valuations.put(key(shop, product), v);
        return obj("success", "true", "msg", "Stock valuation saved");
    }

    // ---------------------------------------------------------------- E15: reports

    JSONObject report(Map<String, String> p) {
        User u = users.stream().filter(x -> x.uid.equals(p.getOrDefault("seller_id", ""))).findFirst().orElse(null);
        String name = p.getOrDefault("report_name", "");
        String type = p.getOrDefault("report_type", "");
        List<Shop> scope = u == null ? List.of() : shopsWithId(u, p.get("shop_id"));
        if (name.equals("autoSuggest")) {
            String needle = p.getOrDefault("shop_user", "").trim().toLowerCase(Locale.ROOT);
            Set<String> names = new LinkedHashSet<>();
            for (Move m : moves(scope)) {
                if (m.entry.by.name.toLowerCase(Locale.ROOT).contains(needle)) names.add(m.entry.by.name);
            }
            return obj("success", String.valueOf(!names.isEmpty()), "data", new JSONArray(names));
        }
        if (u == null) return obj("success", false, "msg", "Unknown seller");
        LocalDate from = parseDay(p.get("from_date"));
        LocalDate to = parseDay(p.get("to_date"));
        List<Move> selected = new ArrayList<>();
        for (Move m : moves(scope)) if (reportMatch(m, p)) selected.add(m);
        if (name.equals("StockTransaction") && type.equals("Summary")) {
            JSONArray data = new JSONArray();
            for (Shop s : scope) {
                List<Move> inShop = selected.stream().filter(m -> m.entry.shop == s && inRange(m.entry.updated, from, to)).toList();
                if (inShop.isEmpty()) continue;
                long items = inShop.stream().map(m -> m.line.name).distinct().count();
                data.put(obj("shop_name", s.name, "shop_id", s.id, "from_date", p.getOrDefault("from_date", ""),
                        "to_date", p.getOrDefault("to_date", ""), "no_of_items", (int) items, "total_transactions", inShop.size()));
            }
            return obj("success", true, "msg", data.length() + " shops", "data", data);
        }
        if ((name.equals("StockTransaction") || name.equals("StockBalance")) && type.equals("Detail")) {
            JSONArray rows = new JSONArray();
            BigDecimal grand = BigDecimal.ZERO;
            for (Move m : selected) {
                if (!inRange(m.entry.updated, from, to)) continue;
                StockEntry e = m.entry;
                BigDecimal amount = m.line.q().multiply(m.line.p());
                grand = grand.add(amount);
                rows.put(obj("shop_name", e.shop.name, "updated_by", e.by.name, "resource", e.resource,
                        "reference", e.reference, "stock_status", e.status, "order_id", "",
                        "stock_code", e.stockCode != null ? e.stockCode : e.purchase.code,
                        "product_code", m.line.code, "item_name", m.line.name, "qty", m.line.qty,
                        "price", money(m.line.p()), "total_amount", money(amount),
                        "stock_updated_date", STAMP.format(e.updated)));
            }
            return obj("success", true, "msg", rows.length() + " rows", "data", obj("grand_total", money(grand), "rows", rows));
        }
        if (name.equals("StockBalance") && type.equals("Summary")) {
            String product = p.getOrDefault("product_name", "").trim();
            Map<String, BigDecimal[]> byProduct = new LinkedHashMap<>();
            for (Move m : selected) {
                LocalDate day = m.entry.updated.toLocalDate();
                if ((to != null && day.isAfter(to)) || !containsAny(product, m.line.name)) continue;
                BigDecimal[] f = byProduct.computeIfAbsent(m.line.name, k -> new BigDecimal[] {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO});
                if (from != null && day.isBefore(from)) f[0] = f[0].add(m.signed());
                else if (m.entry.add()) f[1] = f[1].add(m.line.q());
                else f[2] = f[2].add(m.line.q());
            }
            JSONArray data = new JSONArray();
            byProduct.entrySet().stream().sorted(Map.Entry.comparingByKey(String.CASE_INSENSITIVE_ORDER)).forEach(en -> {
                BigDecimal[] f = en.getValue();
                data.put(obj("product_name", en.getKey(), "open_balance", plain(f[0]), "received_from", plain(f[1]),
                        "issued_to", plain(f[2]), "close_balance", plain(f[0].add(f[1]).subtract(f[2]))));
            });
            return obj("success", true, "msg", data.length() + " products", "data", data);
        }
        return obj("success", false, "msg", "Unknown report " + name + " / " + type);
    }

    /** The E15 filters other than the date range. Entries made here have no order status. */
    private static boolean reportMatch(Move m, Map<String, String> p) {
        String status = p.getOrDefault("stock_status", "All").trim();
        String order = p.getOrDefault("order_status", "All").trim();
        return (isAll(status) || m.entry.status.equalsIgnoreCase(status))
                && (isAll(order) || m.entry.orderStatus.equalsIgnoreCase(order))
                && containsAny(p.getOrDefault("common_name", "").trim(), m.entry.resource)
                && containsAny(p.getOrDefault("shop_user", "").trim(), m.entry.by.name);
    }

    // ---------------------------------------------------------------- lookups over the store

    private User user(Map<String, String> p) {
        String uid = p.getOrDefault("loguserid", "");
        return users.stream().filter(x -> x.uid.equals(uid)).findFirst().orElse(null);
    }

    private static Shop shopNamed(User u, String name) {
        if (u == null || name == null) return null;
        return u.shops.stream().filter(s -> s.name.equals(name.trim())).findFirst().orElse(null);
    }

    private static List<Shop> shopsNamed(User u, String name) {
        if (name == null || isAll(name)) return u.shops;
        Shop s = shopNamed(u, name);
        return s == null ? List.of() : List.of(s);
    }

    private static List<Shop> shopsWithId(User u, String id) {
        if (id == null || id.isBlank() || id.trim().equals("0")) return u.shops;
        return u.shops.stream().filter(s -> s.id.equals(id.trim())).toList();
    }

    private Purchase purchase(String code) {
        if (code == null) return null;
        return purchases.stream().filter(x -> x.code.equals(code.trim())).findFirst().orElse(null);
    }

    /** A stock entry by its own code, or the entry linked to a purchase by the purchase code. */
    private StockEntry entry(String code) {
        if (code == null) return null;
        String c = code.trim();
        return stock.stream().filter(e -> c.equals(e.stockCode) || (e.purchase != null && e.purchase.code.equals(c)))
                .findFirst().orElse(null);
    }

    private StockEntry linkedEntry(Purchase pu) {
        return stock.stream().filter(e -> e.purchase == pu).findFirst().orElse(null);
    }

    private List<Purchase> newestPurchases(Shop shop) {
        List<Purchase> list = new ArrayList<>();
        for (int i = purchases.size() - 1; i >= 0; i--) if (purchases.get(i).shop == shop) list.add(purchases.get(i));
        return list;
    }

    private List<StockEntry> newestEntries(Shop shop) {
        List<StockEntry> list = new ArrayList<>();
        for (StockEntry e : stock) if (e.shop == shop) list.add(e);
        list.sort(Comparator.comparing((StockEntry e) -> e.updated).thenComparing(e -> e.seq).reversed());
        return list;
    }

    /** Every stock line in the given shops, oldest first. */
    private List<Move> moves(List<Shop> scope) {
        List<StockEntry> entries = new ArrayList<>();
        for (StockEntry e : stock) if (scope.contains(e.shop)) entries.add(e);
        entries.sort(Comparator.comparing((StockEntry e) -> e.updated).thenComparing(e -> e.seq));
        List<Move> list = new ArrayList<>();
        for (StockEntry e : entries) for (Line l : e.lines) list.add(new Move(e, l));
        return list;
    }

    /** Per shop and product: quantities in and out, and the priced "Add" quantity for the average cost. */
    private List<Tally> tallies(List<Shop> scope) {
        Map<String, Tally> map = new LinkedHashMap<>();
        for (Move m : moves(scope)) {
            Tally t = map.computeIfAbsent(key(m.entry.shop, m.line.name), k -> new Tally());
            t.shop = m.entry.shop;
            t.name = m.line.name;
            if (m.entry.add()) {
                t.in = t.in.add(m.line.q());
                if (m.line.hasPrice()) {
                    t.costQty = t.costQty.add(m.line.q());
                    t.costSum = t.costSum.add(m.line.q().multiply(m.line.p()));
                }
            } else {
                t.out = t.out.add(m.line.q());
            }
        }
        List<Tally> list = new ArrayList<>(map.values());
        list.sort(Comparator.comparing((Tally t) -> scope.indexOf(t.shop)).thenComparing(t -> t.name, String.CASE_INSENSITIVE_ORDER));
        return list;
    }

    private static String key(Shop shop, String product) {
        return shop.id + "\n" + product;
    }

    // ---------------------------------------------------------------- parsing and formatting

    /** Rows of a JSON array-of-arrays text as sent by the app; unreadable text gives no rows. */
    private static List<JSONArray> rows(String json) {
        List<JSONArray> list = new ArrayList<>();
        if (json == null || json.isBlank()) return list;
        try {
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                JSONArray row = arr.optJSONArray(i);
                if (row != null) list.add(row);
            }
        } catch (JSONException e) {
            return list;
        }
        return list;
    }

    /** Product rows [name, qty, rate, code]; a three-element row gets its code from the catalogue. */
    private static List<Line> lines(Shop shop, String json) {
        List<Line> list = new ArrayList<>();
        for (JSONArray row : rows(json)) {
            Line l = new Line();
            l.name = row.optString(0, "").trim();
            if (l.name.isEmpty()) continue;
            BigDecimal q = dec(row.optString(1, ""));
            BigDecimal r = dec(row.optString(2, ""));
            l.qty = q != null ? plain(q) : row.optString(1, "").trim();
            l.price = r != null ? money(r) : row.optString(2, "").trim();
            if (row.length() > 3) {
                l.code = row.optString(3, "").trim();
            } else {
                l.code = shop == null ? "" : shop.products.stream().filter(x -> x.name.equalsIgnoreCase(l.name))
                        .map(x -> x.code).findFirst().orElse("");
            }
            list.add(l);
        }
        return list;
    }

    /** A number typed or formatted on the device; a lone comma is a decimal comma ("18,00"). */
    static BigDecimal dec(String s) {
        if (s == null || s.isBlank()) return null;
        String t = s.trim();
        t = t.contains(".") ? t.replace(",", "") : t.replace(',', '.');
        try {
            return new BigDecimal(t);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static BigDecimal orZero(BigDecimal v) {
        return v == null ? BigDecimal.ZERO : v;
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String moneyText(String s) {
        return money(orZero(dec(s)));
    }

    static String plain(BigDecimal v) {
        return v.signum() == 0 ? "0" : v.stripTrailingZeros().toPlainString();
    }

    static String canonicalMode(String mode) {
        return mode.trim().replace("/", " or ");
    }

    static boolean isAll(String filter) {
        return filter.isBlank() || filter.trim().equalsIgnoreCase("All");
    }

    static boolean containsAny(String needle, String... fields) {
        if (needle.isEmpty()) return true;
        String n = needle.toLowerCase(Locale.ROOT);
        for (String f : fields) if (f != null && f.toLowerCase(Locale.ROOT).contains(n)) return true;
        return false;
    }

    static LocalDate parseDay(String s) {
        if (s == null || s.isBlank()) return null;
        try {
            return LocalDate.parse(s.trim(), DAY);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    static boolean inRange(LocalDateTime when, LocalDate from, LocalDate to) {
        LocalDate day = when.toLocalDate();
        return (from == null || !day.isBefore(from)) && (to == null || !day.isAfter(to));
    }

    static LocalDateTime now() {
        return LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
    }

    /** A JSON object from key/value pairs; a null value is written as JSON null. */
    static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) put(o, (String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
