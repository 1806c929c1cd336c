/*
 * Serializable product detail that carries price, sales, review counts, follow state, specs, stock
 * and cart count as strings, plus lists of images, specs, coupons and reviews and one category.
 * Only buyCount has a default value; every other field starts null and is filled through its
 * setter.
 */
package com.selnotec.bean;

import java.io.Serializable;
import java.util.List;

/**
 * description：商品详情
 */

public class GoodsDetailInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * All counts and prices here are text, so comparing stock with buyCount or adding prices needs
	 * parsing and a plan for null or non-numeric values.
	 */
	private String id,
				   name,
				   price,
				   sales,
				   marketprice,
				   positive,
				   spevalue,
				   moderate,
				   negative,
				   totalreview,
				   follow,
				   hot,
				   introduction,
				   specs,
				   cartcount,
				   myfollow,
				   stock;
	/**
	 * The four lists and the category below have no initializer, so their getters return null, not
	 * an empty list, until set.
	 */
	private List<ImageInfo> imageInfos;
	private List<SpeciListInfo> speciInfos;
	private List<CouponListInfo> couponInfos;
	private List<GoodsCommentInfo> replyInfos;
	private CategoryInfo categoryInfos;
	/**
	 * Defaults to "1" so a fresh detail always has a buy count, even before any setter runs.
	 */
	private String buyCount="1";

	/**
	 * Leaves every field at its default: null for text, lists and category, "1" for buyCount.
	 */
	public GoodsDetailInfo() {
		
	}

	/**
	 * Returns "1" until setBuyCount is called; passing null here makes the getter return null.
	 */
	public String getBuyCount() {
		return buyCount;
	}

	public void setBuyCount(String buyCount) {
		this.buyCount = buyCount;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSales() {
		return sales;
	}

	public void setSales(String sales) {
		this.sales = sales;
	}

	public String getMarketprice() {
		return marketprice;
	}

	public void setMarketprice(String marketprice) {
		this.marketprice = marketprice;
	}

	public String getPositive() {
		return positive;
	}

	public void setPositive(String positive) {
		this.positive = positive;
	}

	public String getSpevalue() {
		return spevalue;
	}

	public void setSpevalue(String spevalue) {
		this.spevalue = spevalue;
	}

	public String getModerate() {
		return moderate;
	}

	public void setModerate(String moderate) {
		this.moderate = moderate;
	}

	public String getNegative() {
		return negative;
	}

	public void setNegative(String negative) {
		this.negative = negative;
	}

	public String getTotalreview() {
		return totalreview;
	}

	public void setTotalreview(String totalreview) {
		this.totalreview = totalreview;
	}

	public String getFollow() {
		return follow;
	}

	public void setFollow(String follow) {
		this.follow = follow;
	}

	public String getHot() {
		return hot;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getSpecs() {
		return specs;
	}

	public void setSpecs(String specs) {
		this.specs = specs;
	}

	public List<ImageInfo> getImageInfos() {
		return imageInfos;
	}

	public void setImageInfos(List<ImageInfo> imageInfos) {
		this.imageInfos = imageInfos;
	}
	
	public List<SpeciListInfo> getSpeciInfos() {
		return speciInfos;
	}

	public void setSpeciInfos(List<SpeciListInfo> speciInfos) {
		this.speciInfos = speciInfos;
	}

	public List<CouponListInfo> getCouponInfos() {
		return couponInfos;
	}

	public void setCouponInfos(List<CouponListInfo> couponInfos) {
		this.couponInfos = couponInfos;
	}

	public List<GoodsCommentInfo> getReplyInfos() {
		return replyInfos;
	}

	public void setReplyInfos(List<GoodsCommentInfo> replyInfos) {
		this.replyInfos = replyInfos;
	}

	public CategoryInfo getCategoryInfos() {
		return categoryInfos;
	}

	public void setCategoryInfos(CategoryInfo categoryInfos) {
		this.categoryInfos = categoryInfos;
	}
	
	/**
	 * Cart count is kept as text like the other counts.
	 */
	public String getCartcount() {
		return cartcount;
	}

	public void setCartcount(String cartcount) {
		this.cartcount = cartcount;
	}

	/**
	 * Follow state is a string, so callers compare it as text rather than as a boolean.
	 */
	public String getMyfollow() {
		return myfollow;
	}

	public void setMyfollow(String myfollow) {
		this.myfollow = myfollow;
	}

	/**
	 * Stock is text; a check such as "stock is 0" must parse it first.
	 */
	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}
	
}
