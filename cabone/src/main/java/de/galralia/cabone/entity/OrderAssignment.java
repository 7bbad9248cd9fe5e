/*
 * Relation entity linking an order (left key) to a client (right key) under its own id key. Its
 * creation date is fixed at construction, while the dates of later stages start null and accepted
 * starts false. Rejection is derived from confirmed and accepted rather than stored. clone is
 * shallow, so copies share the same mutable java.sql.Date objects as the original.
 */
package de.galralia.cabone.entity;

import java.sql.Date;

/**
 * Contains a combination of a client and an order.
 */
public class OrderAssignment implements CaboneRelation<OrderAssignment> {
	private static final long serialVersionUID = 1L;

	private int id;
	private int orderId;
	private int clientId;
	private final Date created;
	private Date sent;
	private Date acknowledged;
	private Date confirmed;
	private boolean accepted;
	private Date completed;

	public OrderAssignment(int id, int orderId, int clientId, Date created) {
		this.sent = null;
		this.acknowledged = null;
		this.confirmed = null;
		this.accepted = false;
		this.completed = null;
		this.id = id;
		this.orderId = orderId;
		this.clientId = clientId;
		this.created = created;
	}

	/**
	 * Passes id 0 and uses the current time in milliseconds as the creation date.
	 */
	public OrderAssignment(int orderId, int clientId) {
		this(0, orderId, clientId, new Date(System.currentTimeMillis()));
	}

	@Override
	public int getKey() {
		return id;
	}

	@Override
	public void setKey(int key) {
		this.id = key;
	}

	@Override
	public int getLeftKey() {
		return orderId;
	}

	@Override
	public int getRightKey() {
		return clientId;
	}

	public int getId() {
		return id;
	}

	public void setId(int assignmentId) {
		this.id = assignmentId;
	}

	public int getClientId() {
		return clientId;
	}

	public void setClientId(int clientId) {
		this.clientId = clientId;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public boolean isAccepted() {
		return this.accepted;
	}
	
	/**
	 * Rejected only once a confirmation date exists and accepted is false. For example, confirmed
	 * set with accepted false gives true, while confirmed null gives false whatever accepted is.
	 * isAccepted does not look at confirmed.
	 */
	public boolean isRejected() {
		return this.confirmed != null && !this.accepted;
	}

	public void setAccepted(boolean accepted) {
		this.accepted = accepted;
	}

	public Date getAcknowledged() {
		return acknowledged;
	}

	public void setAcknowledged(Date acknowledged) {
		this.acknowledged = acknowledged;
	}

	public Date getCompleted() {
		return completed;
	}

	public void setCompleted(Date completed) {
		this.completed = completed;
	}

	public Date getConfirmed() {
		return this.confirmed;
	}

	public void setConfirmed(Date confirmed) {
		this.confirmed = confirmed;
	}

	public Date getSent() {
		return sent;
	}

	public void setSent(Date sent) {
		this.sent = sent;
	}

	public Date getCreated() {
		return created;
	}

	@Override
	public OrderAssignment clone() throws CloneNotSupportedException {
		return (OrderAssignment) super.clone();
	}

}
