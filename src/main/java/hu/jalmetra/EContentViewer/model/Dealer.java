/*
 * Plain holder for one dealer and its products: each field has a getter and setter that pass the
 * value through unchanged, with no checks, so strings and the product list come back exactly as
 * set, including null.
 */
package hu.jalmetra.EContentViewer.model;

import java.util.List;

/**
 * A sales outlet that sells the card (table dealer), with the products (card kinds) it sells.
 * street is stored in the address column.
 */
public class Dealer {
	/**
	 * Reads 0 until setId is called.
	 */
	private int id;
	private String name;
	private String publicName;
	private String city;
	private String postcode;
	private String street;
	private String phone;
	private String note;
	/**
	 * Stays null until setProducts is called. The setter keeps the caller's list reference rather
	 * than a copy, so later changes to that list show up here.
	 */
	private List<Product> products;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPublicName() {
		return publicName;
	}

	public void setPublicName(String publicName) {
		this.publicName = publicName;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public List<Product> getProducts() {
		return products;
	}

	public void setProducts(List<Product> products) {
		this.products = products;
	}
}
