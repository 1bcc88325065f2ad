/*
 * Holds one deal's seven text fields (id, title, price, click URL, add-to-cart URL, image URL and
 * category), each read and replaced through its own getter and setter. Values are stored exactly
 * as given, with no checks, so any field may be null or empty.
 */
package com.gallarix.thunder;

public class DealItem {

    private String ItemId;
    private String Title;
    /**
     * Price is kept as text rather than a number, so it keeps whatever formatting the caller
     * supplied.
     */
    private String Price;
    private String ItemClickUrl;
    private String AddToCartUrl;
    private String ImageUrl;
    private String Category;

    /**
     * Leaves every field null until its setter is called.
     */
    public DealItem() {
    }

    /**
     * Arguments run id, title, price, click URL, add-to-cart URL, image URL, category; all are
     * Strings, so swapping two still compiles.
     */
    public DealItem(String id, String title,String price,String itemClickUrl, String addToCartUrl, String imageUrl, String category) {
        this.ItemId = id;
        this.Title = title;
        this.Price = price;
        this.ItemClickUrl = itemClickUrl;
        this.AddToCartUrl = addToCartUrl;
        this.ImageUrl = imageUrl;
        this.Category = category;
    }

    public String getItemId() {
        return ItemId;
    }

    public String getTitle() {
        return Title;
    }

    public String getPrice() { return Price; }
    public String getItemClickUrl() {
        return ItemClickUrl;
    }

    public String getAddToCartUrl() { return AddToCartUrl; }
    public String getImageUrl() {
        return ImageUrl;
    }
    public String getCategory() { return Category; }

    public void setItemId(String ItemId) {
        this.ItemId = ItemId;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public void setPrice(String Price) {
        this.Price = Price;
    }

    public void setItemClickUrl(String ItemClickUrl) {
        this.ItemClickUrl = ItemClickUrl;
    }

    public void setAddToCartUrl(String AddToCartUrl) {this.AddToCartUrl = AddToCartUrl;}

    public void setImageUrl(String ImageUrl) {this.ImageUrl = ImageUrl;}
    public void setCategory(String Category) {this.Category = Category;}

}
