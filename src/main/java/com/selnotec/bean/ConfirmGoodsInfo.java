/*
 * Serializable order-confirmation data: count, amount, carriage, points and last pay time as
 * strings, a points flag, one default address and lists of products, usable coupons and pay modes.
 * List and address fields have no initializer, so their getters return null until the matching
 * setter runs.
 */
package com.selnotec.bean;

import java.io.Serializable;
import java.util.List;

/**
 * description：确认商品详情
 */

public class ConfirmGoodsInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Money and count values are strings, so any sum such as amount plus carriage must parse them
	 * first and handle null or non-numeric text.
	 */
	private String number,
				   amount,
				   carriage,//邮费
				   integral,
				   lastpaytime;
	//是否使用积分
	private int deduction;
	//默认地址
	private AddressGoodsInfo addressInfo;
	//商品集合
	private List<ProductListInfo> productListInfos;
	//可用的优惠券
	private List<CouponListInfo> couponListInfos;
	//支付方式
	private List<ImageInfo> payModeListInfos;
	
	/**
	 * The points flag has a getter but no setter, so it keeps 0 unless filled another way, such as
	 * deserialization.
	 */
	public int getDeduction() {
		return deduction;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public String getLastpaytime() {
		return lastpaytime;
	}

	public void setLastpaytime(String lastpaytime) {
		this.lastpaytime = lastpaytime;
	}

	public String getCarriage() {
		return carriage;
	}

	public void setCarriage(String carriage) {
		this.carriage = carriage;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public AddressGoodsInfo getAddressInfo() {
		return addressInfo;
	}

	public void setAddressInfo(AddressGoodsInfo addressInfo) {
		this.addressInfo = addressInfo;
	}

	public List<ProductListInfo> getProductListInfos() {
		return productListInfos;
	}

	public void setProductListInfos(List<ProductListInfo> productListInfos) {
		this.productListInfos = productListInfos;
	}

	public List<CouponListInfo> getCouponListInfos() {
		return couponListInfos;
	}

	public void setCouponListInfos(List<CouponListInfo> couponListInfos) {
		this.couponListInfos = couponListInfos;
	}

	public List<ImageInfo> getPayModeListInfos() {
		return payModeListInfos;
	}

	public void setPayModeListInfos(List<ImageInfo> payModeListInfos) {
		this.payModeListInfos = payModeListInfos;
	}
	
}
