package com.drasalin.tcmaid.billing;

/**
 * Holds fixed product details plus a purchased flag. Only the flag and the token can change after
 * construction, and only the flag has a setter here.
 */
public final class Product {
    private final String sku;
    private final String title;
    private final String label;
    private final String description;
    private final int type;
    private boolean purchased;
    private String token = null;

    /**
     * Creates a product model.
     *
     * @param sku Product id
     * @param title Product title
     * @param label Product label
     * @param description Product description
     * @param type Product type
     */
    public Product(final String sku, final String title, final String label, final String description, final int type) {
        this.sku = sku;
        this.title = title;
        this.label = label;
        this.description = description;
        this.type = type;

        // Every product starts unpurchased until setPurchased(true) is called.
        this.purchased = false;
    }

    /**
     * Returns the sku (id) of the product.
     *
     * @return Sku (id) of the product.
     */
    public String getSku() {
        return sku;
    }

    /**
     * Returns the title of the product.
     *
     * @return Title of the product.
     */
    public String getTitle() { return title; }

    /**
     * Returns the label of the product.
     *
     * @return Label of the product.
     */
    public String getLabel() {
        // Once purchased, the fixed text "Purchased" replaces the label, so any view showing the
        // label reflects the purchase without extra checks.
        return purchased ? "Purchased" : label;
    }

    /**
     * Returns the description of the product.
     *
     * @return Description of the product.
     */
    public String getDescription() { return description; }

    /**
     * Returns the type of the product.
     *
     * @return Type of the product.
     */
    public int getType() { return type; }

    public void setPurchased(final boolean purchased) { this.purchased = purchased; }

    public boolean isPurchased() { return purchased; }

}
