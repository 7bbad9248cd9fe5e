/*
 * Plain mutable result of a login: client id, status and message codes, the halt and next car,
 * counts at that halt, lock and objection flags, and balances around a charge. Unlike ClientOrder
 * it implements no CaboneEntity interface, so it has no key, no clone and is not Serializable.
 * Each setter only stores its value, so balanceAfter is kept independently of balanceBefore and
 * charge rather than computed from them.
 */
package de.galralia.cabone.entity;

public class LoginResponse {
	private int clientId;
	/**
	 * Stored as a bare int code with no check against any table; any int is accepted, and an unset
	 * code reads 0.
	 */
	private int statusTextId;
	private int msgTextId;
	private int haltId;
	private int nextCarId;
	private int carsAtHalt;
	private int reservationsAtHalt;
	private boolean lockDriverCard;
	private boolean lockDisplay;
	private boolean objectionAllowed;
	/**
	 * Amounts are doubles and carry binary rounding, so a balance computed as 0.1 plus 0.2 prints
	 * as 0.30000000000000004.
	 */
	private double balanceBefore;
	private double charge;
	private double balanceAfter;
	
	public int getClientId() {
		return clientId;
	}
	public void setClientId(int clientId) {
		this.clientId = clientId;
	}
	public int getStatusTextId() {
		return statusTextId;
	}
	public void setStatusTextId(int statusTextId) {
		this.statusTextId = statusTextId;
	}
	public int getMsgTextId() {
		return msgTextId;
	}
	public void setMsgTextId(int msgTextId) {
		this.msgTextId = msgTextId;
	}
	public int getHaltId() {
		return haltId;
	}
	public void setHaltId(int haltId) {
		this.haltId = haltId;
	}
	public int getNextCarId() {
		return nextCarId;
	}
	public void setNextCarId(int nextCarId) {
		this.nextCarId = nextCarId;
	}
	public int getCarsAtHalt() {
		return carsAtHalt;
	}
	public void setCarsAtHalt(int carsAtHalt) {
		this.carsAtHalt = carsAtHalt;
	}
	public int getReservationsAtHalt() {
		return reservationsAtHalt;
	}
	public void setReservationsAtHalt(int reservationsAtHalt) {
		this.reservationsAtHalt = reservationsAtHalt;
	}
	public boolean isLockDriverCard() {
		return lockDriverCard;
	}
	public void setLockDriverCard(boolean lockDriverCard) {
		this.lockDriverCard = lockDriverCard;
	}
	public boolean isLockDisplay() {
		return lockDisplay;
	}
	public void setLockDisplay(boolean lockDisplay) {
		this.lockDisplay = lockDisplay;
	}
	public boolean isObjectionAllowed() {
		return objectionAllowed;
	}
	public void setObjectionAllowed(boolean objectionAllowed) {
		this.objectionAllowed = objectionAllowed;
	}
	public double getBalanceBefore() {
		return balanceBefore;
	}
	public void setBalanceBefore(double balanceBefore) {
		this.balanceBefore = balanceBefore;
	}
	public double getCharge() {
		return charge;
	}
	public void setCharge(double charge) {
		this.charge = charge;
	}
	public double getBalanceAfter() {
		return balanceAfter;
	}
	public void setBalanceAfter(double balanceAfter) {
		this.balanceAfter = balanceAfter;
	}
	
	/**
	 * Builds one line whose labels shorten some names (message, resv, balBefore). Doubles use
	 * Double.toString, so a charge of 2.5 prints "charge:2.5" and 1.0E7 appears in exponent form.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("{client:").append(clientId).append(',');
		sb.append("status:").append(statusTextId).append(',');
		sb.append("message:").append(msgTextId);
		sb.append(",halt:").append(haltId);
		sb.append(",next:").append(nextCarId);
		sb.append(",carsAtHalt:").append(carsAtHalt);
		sb.append(",resvAtHalt:").append(reservationsAtHalt);
		sb.append(",lockDriverCard:").append(lockDriverCard);
		sb.append(",lockDisplay:").append(lockDisplay);
		sb.append(",objection:").append(objectionAllowed);
		sb.append(",balBefore:").append(balanceBefore);
		sb.append(",charge:").append(charge);
		sb.append(",balAfter:").append(balanceAfter);
		sb.append("}");
		return sb.toString();
	}

}
