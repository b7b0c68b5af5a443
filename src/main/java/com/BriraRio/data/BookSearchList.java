/*
 * Holds one search response as a result-type code and a list of result entries. Each entry is a
 * Book subtype that carries goods display text, images and an optional nested list of member
 * books. ResultBean and BooksBean both compute a display tag from Book state inherited from the
 * base class and from the viewing User, using an identical precedence chain, so a rule change made
 * in one should be mirrored in the other. Goods id and VIP text are derived from inherited Book
 * values rather than stored.
 */
package com.BriraRio.data;

import com.book.tags.BookTags;

import java.util.List;

public class BookSearchList extends Model implements java.io.Serializable {

    /**
     * Kept as a raw int; nothing in this class checks or interprets its value.
     */
    private int resultype;
    private List<ResultBean> result;

    public int getResultype() {
        return resultype;
    }

    public void setResultype(int resultype) {
        this.resultype = resultype;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    /**
     * One search hit; it inherits id, VIP state and the free, library, limit-free and discount
     * checks from Book, and adds goods text and images.
     */
    public static class ResultBean extends Book implements java.io.Serializable{

        private String type;

        private String logo;
        private String logoHorizontal;
        private int goods;
        private String goodsName;
        private String goodsThumb;
        private String goodsIntro;
        private String shortIntro;
        /**
         * Has no initializer, so it stays null until set and callers must handle a missing list.
         */
        private List<BooksBean> books;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getShortIntro() {
            return shortIntro;
        }

        public void setShortIntro(String shortIntro) {
            this.shortIntro = shortIntro;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getLogoHorizontal() {
            return logoHorizontal;
        }

        public void setLogoHorizontal(String logoHorizontal) {
            this.logoHorizontal = logoHorizontal;
        }

        public int getGoods() {
            return goods;
        }

        public void setGoods(int goods) {
            this.goods = goods;
        }

        /**
         * Derived from the inherited id on every call rather than stored, so it always matches
         * getId().
         */
        public String getGoodsId() {
            return String.valueOf(getId());
        }

        public String getGoodsName() {
            return goodsName;
        }

        public void setGoodsName(String goodsName) {
            this.goodsName = goodsName;
        }

        public String getGoodsIntro() {
            return goodsIntro;
        }

        public void setGoodsIntro(String goodsIntro) {
            this.goodsIntro = goodsIntro;
        }

        /**
         * Inherited VIP state rendered as text; getTag compares it with "1", so the VIP branch
         * only fires when the state prints exactly as that text.
         */
        public String getIsVipGoods() {
            return String.valueOf(getBookVipState());
        }

        public String getGoodsThumb() {
            return goodsThumb;
        }

        public void setGoodsThumb(String goodsThumb) {
            this.goodsThumb = goodsThumb;
        }

        public List<BooksBean> getBooks() {
            return books;
        }

        public void setBooks(List<BooksBean> books) {
            this.books = books;
        }

        @Override
        @BookTags.TagType
        public int getTag(User user) {
            return "1".equals(getIsVipGoods()) && !isFree()
                    && (user == null || !user.isPartnerUser() || user.isVip() || !isLibraryBook()) ? 5
                    : isLibraryBook() ? 6 : isLimitFree() ? 1 : isDiscountBook() ? 3 : 0;
        }

        /**
         * A member book of a result; its goods fields have getters but no setters, so nothing in
         * this class fills them.
         */
        public static class BooksBean extends Book implements java.io.Serializable{

            private String goodsName;
            private String goodsThumb;
            private String goodsIntro;

            public String getGoodsId() {
                return String.valueOf(getId());
            }

            public String getGoodsName() {
                return goodsName;
            }

            public String getGoodsIntro() {
                return goodsIntro;
            }

            public String getIsVipGoods() {
                return String.valueOf(getBookVipState());
            }

            @Override
            @BookTags.TagType
            public int getTag(User user) {
                return "1".equals(getIsVipGoods()) && !isFree()
                        && (user == null || !user.isPartnerUser() || user.isVip() || !isLibraryBook()) ? 5
                        : isLibraryBook() ? 6 : isLimitFree() ? 1 : isDiscountBook() ? 3 : 0;
            }


            public String getGoodsThumb() {
                return goodsThumb;
            }
        }
    }
}
