/*
 * Mutable holder that bundles one order with the state of a halt: car and reservation counts, the
 * next car, pricing, a text, and start and target coordinates. The order id doubles as the entity
 * key, so getKey/setKey and getOrderId/setOrderId read and write the same field. Copies come from
 * clone, which is shallow, and toString renders every field on one brace-delimited line.
 */
package de.galralia.cabone.entity;

/**
 * Combines a client and an order.
 */
public class ClientOrder implements CaboneEntity<ClientOrder>
{
	/**
	 * Needed because CaboneEntity extends Serializable; changing it makes previously serialized
	 * instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	private int	 carsAtHalt;
	private int  haltId;
	private int  orderId;
	private int  nextCarId;
	private int  ordersPreviewed;
	private int  reservationsAtHalt;
	private int  reservationsPreviewed;
	private int  freeCars;
	private int  occupiedCars;
	private int  refusalTime;
	private boolean priceMessageRequired;
	private double fixedPrice;
	private String text;
	/**
	 * These are object references, so a clone shares these coordinate instances with its original
	 * rather than copying them.
	 */
	private GeoCoordinates startCoordinates;
	private GeoCoordinates targetCoordinates;

	public int     getCarsAtHalt()           { return carsAtHalt;          }
	public void    setCarsAtHalt(int val)    { carsAtHalt = val;           }
	public double  getFixedPrice()           { return fixedPrice;          }
	public void    setFixedPrice(double val) { fixedPrice = val;           }
	public int     getFreeCars()             { return freeCars;            }
	public void    setFreeCars(int val)      { freeCars = val;             }
	public int     getHaltId()               { return haltId;              }
	public void    setHaltId(int val)        { haltId = val;               }
	public int     getNextCarId()            { return nextCarId;           }
	public void    setNextCarId(int val)     { nextCarId = val;            }
	public int     getOccupiedCars()         { return occupiedCars;        }
	public void    setOccupiedCars(int val)  { occupiedCars = val;         }
	public int     getOrderId()              { return orderId;             }
	public void    setOrderId(int val)       { orderId = val;              }
	public int     getOrdersPreviewed()      { return ordersPreviewed;     }
	public void    setOrdersPreviewed(int val) { ordersPreviewed = val;    }
	public boolean getPriceMessageRequired()            { return priceMessageRequired; }
	public void    setPriceMessageRequired(boolean val) { priceMessageRequired = val;  }
	public int     getRefusalTime()          { return refusalTime;         }
	public void    setRefusalTime(int val)   { refusalTime = val;          }
	public int     getReservationsAtHalt()   { return reservationsAtHalt;  }
	public void    setReservationsAtHalt(int val) { reservationsAtHalt = val; }
	public int     getReservationsPreviewed()     { return reservationsPreviewed;   }
	public void    setReservationsPreviewed(int val) { reservationsPreviewed = val; }
	public GeoCoordinates getStartCoordinates()           { return startCoordinates;    }
	public void           setStartCoordinates(GeoCoordinates val) { startCoordinates = val;     }
	public GeoCoordinates getTargetCoordinates()          { return targetCoordinates;   }
	public void           setTargetCoordinates(GeoCoordinates val) { targetCoordinates = val;   }	
	public String  getText()                  { return text;                }
	public void    setText(String val)        { text = val;                 }

	/**
	 * Returns orderId, so the key and the order id cannot diverge; before any id is set the key is
	 * 0, the int default.
	 */
	@Override
	public int getKey() {
		return orderId;
	}

	@Override
	public void setKey(int key) {
		this.orderId = key;
	}

	/**
	 * Object.clone copies each field as it stands. The cast holds because the copy has the same
	 * runtime class, and CloneNotSupportedException cannot occur because CaboneEntity extends
	 * Cloneable.
	 */
	@Override
	public ClientOrder clone() throws CloneNotSupportedException {
		return (ClientOrder) super.clone();
	}

	@Override
	public String toString() {
		// Field order here differs from declaration order, with halt and order first; haltId 3 and
		// orderId 17 start the output as "{halt:3,order:17,".
		StringBuffer sb = new StringBuffer();
		sb.append("{halt:").append(haltId);
		sb.append(",order:").append(orderId);
		sb.append(",next:").append(nextCarId);
		sb.append(",carsAtHalt:").append(carsAtHalt);
		sb.append(",resvAtHalt:").append(reservationsAtHalt);
		sb.append(",ordersPreviewed:").append(ordersPreviewed);
		sb.append(",resvPreviewed:").append(reservationsPreviewed);
		sb.append(",free:").append(freeCars);
		sb.append(",occupied:").append(occupiedCars);
		sb.append(",refusalTime:").append(refusalTime);
		sb.append(",priceMessageReq:").append(priceMessageRequired);
		sb.append(",fixedPrice:").append(fixedPrice);
		// The text sits between single quotes without escaping, so a null text prints as 'null'
		// and any quote inside the text is copied unchanged.
		sb.append(",text:'").append(text);
		// String.valueOf renders unset coordinates as null and otherwise uses the coordinates' own
		// toString.
		sb.append("',start:").append(String.valueOf(startCoordinates));
		sb.append(",target:").append(String.valueOf(targetCoordinates));
		sb.append("}");
		return sb.toString();
	}
}
