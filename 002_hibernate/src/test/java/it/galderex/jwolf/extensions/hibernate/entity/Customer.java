/*
 * JPA entity for the test customers. Each customer has a unique name, a date-only birth date, a
 * nullable score, a self-referencing referrer and the purchases that point back at it. The "$" in
 * the table and sequence names is replaced by the manager's naming strategy, which gives the
 * APPT_CUSTOMER table and the APPS_CUSTOMER sequence.
 */
package it.galderex.jwolf.extensions.hibernate.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * Test entity: a customer with a lazy collection of purchases and an optional referrer.
 */
@Entity
@Table(name = "$T_CUSTOMER")
public class Customer {

	/**
	 * The generator has no suffix_sequence, so its sequence ends up as APPS_CUSTOMER.
	 */
	@Id
	@GeneratedValue(generator = "customerSeq")
	@GenericGenerator(name = "customerSeq", strategy = "it.galderex.jwolf.extensions.hibernate.strategy.DefaultSequenceStyleGenerator", parameters = @Parameter(name = "sequence_name", value = "$_CUSTOMER"))
	private Long id;

	/**
	 * Seeded names must differ, or create fails on the unique constraint.
	 */
	@Column(nullable = false, unique = true)
	private String name;

	/**
	 * Only the date part is stored, so a value from date("1980-02-03") reads back equal.
	 */
	@Temporal(TemporalType.DATE)
	private Date birthDate;

	private Integer score;

	@ManyToOne
	private Customer referrer;

	/**
	 * Purchase.customer owns the link, so this list is never written from this side. It is lazy by
	 * default and is loaded only when "purchases" is a join field.
	 */
	@OneToMany(mappedBy = "customer")
	private List<Purchase> purchases = new ArrayList<Purchase>();

	/**
	 * JPA needs the no-argument constructor to build entities it reads.
	 */
	public Customer() {
	}

	public Customer(String name, Date birthDate, Integer score, Customer referrer) {
		this.name = name;
		this.birthDate = birthDate;
		this.score = score;
		this.referrer = referrer;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(Date birthDate) {
		this.birthDate = birthDate;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public Customer getReferrer() {
		return referrer;
	}

	public void setReferrer(Customer referrer) {
		this.referrer = referrer;
	}

	public List<Purchase> getPurchases() {
		return purchases;
	}

	public void setPurchases(List<Purchase> purchases) {
		this.purchases = purchases;
	}
}
