/*
 * Holder for product details used in analytics, turned into a Google Analytics ecommerce Product
 * by toProduct. Fields start as empty strings and zeros, so the getters return non-null strings
 * until a setter stores null.
 */
package com.obroria.hurly.core.analytics;

import com.google.android.gms.analytics.ecommerce.Product;

public class EProduct {

    //google analyitics
    private String Id;
    private String Name;
    private String Category;
    private String Brand;
    private String Variant;
    /**
     * A value of 0 means unset; toProduct copies the position only when it is non-zero.
     */
    private int Position;
    private Double Price;
    /**
     * Stored and returned by the getter, but toProduct always reports a quantity of 1.
     */
    private int Quantity;
    /**
     * Not copied by toProduct.
     */
    private String Currency;
    
    public EProduct() {
        // Default fields to prevent any issues
        this.Id = "";
        this.Name = "";
        this.Category = "";
        this.Brand = "";
        this.Variant = "";
        this.Currency = "";

        this.Position = 0;
        this.Price = 0D;
        this.Quantity = 0;
    }    

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        this.Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getCategory() {
        return Category;
    }

    public void setCategory(String category) {
        this.Category = category;
    }

    public String getBrand() {
        return Brand;
    }

    public void setBrand(String brand) {
        this.Brand = brand;
    }

    public String getVariant() {
        return Variant;
    }

    public void setVariant(String variant) {
        this.Variant = variant;
    }

    public int getPosition() {
        return Position;
    }

    public void setPosition(int position) {
        this.Position = position;
    }

    public Double getPrice() {
        return Price;
    }

    public void setPrice(Double price) {
        this.Price = price;
    }

    public int getQuantity() {
        return Quantity;
    }

    public void setQuantity(int quantity) {
        this.Quantity = quantity;
    }

    public String getCurrency() {
        return Currency;
    }
    
    public void setCurrency(String currency) {
    	this.Currency = currency;
    }

    /**
     * Copies only non-null strings, so a field set to null keeps the Product default. When Name is
     * null, Id is used as the name; for example, Name null and Id "42" gives the name "42". Price
     * is always copied, while Currency and Quantity are not.
     */
    public Product toProduct() {
        Product product = new Product();

        if (this.Name != null) {
            product.setName(this.Name);
        }
        if (this.Id != null) {
            product.setId(this.Id);
            if (this.Name == null) {
                product.setName(this.Id);
            }
        }
        if (this.Category != null) {
            product.setCategory(this.Category);
        }
        if (this.Brand != null) {
            product.setBrand(this.Brand);
        }
        if (this.Variant != null) {
            product.setVariant(this.Variant);
        }
        if (this.Position != 0) {
            product.setPosition(this.Position);
        }

        product.setPrice(this.Price);
        product.setQuantity(1);

        return product;
    }
}
