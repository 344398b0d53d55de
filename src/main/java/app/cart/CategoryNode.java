/*
 * Holds one category as parsed: each setter stores its argument unchanged, strings as received,
 * and disSellers is an int that stays 0 until set.
 */
package app.cart;

/**
 * One category of the tree (ShopUtils.parseSubCategories / parseSubCategoriesDetailed).
 */
public class CategoryNode {
    private String name, image, id, parentId, hsc, banner;
    private int disSellers;

    public void setName(String name) {
        this.name = name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The parent's id, by which flat nodes form the tree.
     */
    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setDisSellers(int disSellers) {
        this.disSellers = disSellers;
    }

    public void setHsc(String hsc) {
        this.hsc = hsc;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }
}
