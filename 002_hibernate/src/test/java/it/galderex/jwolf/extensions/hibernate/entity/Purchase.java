/*
 * JPA entity for the test purchases, each with a code, an amount, a discount and a lazily loaded
 * customer. The "$" in its names is replaced by the naming strategy. The suffix_sequence parameter
 * gives the sequence APPQ_PURCHASE, where the customer's sequence gets APPS.
 */
package it.galderex.jwolf.extensions.hibernate.entity;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * Test entity: a purchase with a lazy many-to-one customer.
 */
@Entity
@Table(name = "$T_PURCHASE")
public class Purchase {

	/**
	 * "Q" replaces the default "S" that ends the sequence prefix.
	 */
	@Id
	@GeneratedValue(generator = "purchaseSeq")
	@GenericGenerator(name = "purchaseSeq", strategy = "it.galderex.jwolf.extensions.hibernate.strategy.DefaultSequenceStyleGenerator", parameters = {
			@Parameter(name = "sequence_name", value = "$_PURCHASE"), @Parameter(name = "suffix_sequence", value = "Q") })
	private Long id;

	private String code;

	/**
	 * Amount and discount are compared with each other by eqField and neField.
	 */
	private Integer amount;

	private Integer discount;

	/**
	 * Until joined, readOne gives an uninitialized proxy here. A partial update that leaves this
	 * property out must keep the stored link.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	private Customer customer;

	public Purchase() {
	}

	public Purchase(String code, Integer amount, Integer discount, Customer customer) {
		this.code = code;
		this.amount = amount;
		this.discount = discount;
		this.customer = customer;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Integer getAmount() {
		return amount;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}

	public Integer getDiscount() {
		return discount;
	}

	public void setDiscount(Integer discount) {
		this.discount = discount;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
}
