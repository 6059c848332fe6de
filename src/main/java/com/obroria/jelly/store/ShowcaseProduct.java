/*
 * Holds the data for one showcase entry, with no logic beyond getters and setters. It stores
 * drawable resource ids for the image and icon, and strings for name, button, text and products. A
 * second group of promo fields is reachable only through setters. Unset int fields are 0 and unset
 * strings are null.
 */
package com.obroria.jelly.store;

public class ShowcaseProduct {

    private int image;
    private int icon;
    private String name;
    private String button;
    private String text;
    private String products;

    /**
     * No constructor sets the promo fields; they change only through their setters.
     */
    private String promo;
    private int promo_image;
    private int promo_icon;
    private String promo_sku;
    private String promo_success;

    /**
     * Leaves text null, so setText must be called before ShowcaseAdapter binds the entry.
     */
    public ShowcaseProduct() {
        super();
    }

    /**
     * Image and icon take 0 for "none", which ShowcaseAdapter hides.
     */
    public ShowcaseProduct(int image, int icon, String name, String button, String text, String products) {
        super();
        this.image = image;
        this.icon = icon;
        this.name = name;
        this.button = button;
        this.text = text;
        this.products = products;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getProducts() {
        return products;
    }

    /**
     * The parameter is named product but is stored in products.
     */
    public void setProducts(String product) {
        this.products = product;
    }
    public String getPromo() {
        return promo;
    }

    public void setPromo(String promo) {
        this.promo = promo;
    }

    public int getPromo_icon() {
        return promo_icon;
    }

    public void setPromo_icon(int promo_icon) {
        this.promo_icon = promo_icon;
    }
    public int getPromo_image() {
        return promo_image;
    }

    public void setPromo_image(int promo_image) {
        this.promo_image = promo_image;
    }
    public String getPromo_sku() {
        return promo_sku;
    }

    public void setPromo_sku(String promo_sku) {
        this.promo_sku = promo_sku;
    }
    public String getPromo_success() {
        return promo_success;
    }

    public void setPromo_success(String promo_success) {
        this.promo_success = promo_success;
    }
}
