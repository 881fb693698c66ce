/*
 * Persists one audit record as a JPA entity whose id the provider generates. Callers fill every
 * other field through plain setters, and toString prints all of them, including the generated id.
 */
package it.galderex.jwolf.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A record of the audit log: who did which operation on which element, and when.
 */
@Entity
public class AuditLogDTO implements Serializable {

	/**
	 * The persistence provider assigns this, so it stays null until the entity is persisted; there
	 * is no setter.
	 */
	@Id
	@GeneratedValue
	private Long id;

	private String userId;

	/**
	 * Stored as a full timestamp, time included, not only the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date data;

	private String operation;

	private String elementName;

	/**
	 * The column is declared 4000 characters long, wider than the other string columns.
	 */
	@Column(length = 4000)
	private String activity;

	/**
	 * A primitive long, so a record with no parent set holds 0 rather than null.
	 */
	private long parentLogId;

	public Long getId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getElementName() {
		return elementName;
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public long getParentLogId() {
		return parentLogId;
	}

	public void setParentLogId(long parentLogId) {
		this.parentLogId = parentLogId;
	}

	@Override
	public String toString() {
		return "AuditLog: id=" + id + ", user=" + userId + ", data=" + data + ", operation=" + operation + ", element=" + elementName
				+ ", activity=" + activity + ", parent=" + parentLogId;
	}
}
