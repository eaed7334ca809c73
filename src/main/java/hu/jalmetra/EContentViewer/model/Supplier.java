/*
 * A plain data holder for one supplier, filled field by field through its setters after the
 * implicit no-argument constructor. Its ids, texts, coordinates, link map and discount list are
 * stored and handed back as given, with no checks or conversions. Each getter returns the field
 * itself, so a caller that changes the returned map or list changes this supplier's state.
 */
package hu.jalmetra.EContentViewer.model;

import java.util.List;
import java.util.Map;

/**
 * A supplier (shop, service) that gives discounts (table supplier). The server sends each
 * supplier with its discounts; urls holds further links by name.
 */
public class Supplier {
	/**
	 * Stays 0 until setId is called, because there is no constructor that takes it.
	 */
	private int id;
	/**
	 * Stored as given; nothing here checks that a category or region with this id exists, and an
	 * unset value reads as 0.
	 */
	private int categoryId;
	private int regionId;
	private String name;
	private String city;
	private String address;
	private String description;
	private String email;
	private String fax;
	private String googlePlus;
	private String phone1;
	private String phone2;
	private String postcode;
	private String web;
	/**
	 * Both coordinates default to 0.0 when never set, so an unset position cannot be told apart
	 * from a real point at 0, 0.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Null until setUrls is called; the map passed in is kept as the same reference, not copied.
	 */
	private Map<String, String> urls;
	/**
	 * Null until setDiscounts is called; like urls, it holds the caller's own list.
	 */
	private List<Discount> discounts;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getRegionId() {
		return regionId;
	}

	public void setRegionId(int regionId) {
		this.regionId = regionId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getGooglePlus() {
		return googlePlus;
	}

	public void setGooglePlus(String googlePlus) {
		this.googlePlus = googlePlus;
	}

	public String getPhone1() {
		return phone1;
	}

	public void setPhone1(String phone1) {
		this.phone1 = phone1;
	}

	public String getPhone2() {
		return phone2;
	}

	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getWeb() {
		return web;
	}

	public void setWeb(String web) {
		this.web = web;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Returns the held map itself, so edits through it show up in later calls.
	 */
	public Map<String, String> getUrls() {
		return urls;
	}

	public void setUrls(Map<String, String> urls) {
		this.urls = urls;
	}

	/**
	 * Returns the held list itself, or null if no list was ever set.
	 */
	public List<Discount> getDiscounts() {
		return discounts;
	}

	public void setDiscounts(List<Discount> discounts) {
		this.discounts = discounts;
	}
}
