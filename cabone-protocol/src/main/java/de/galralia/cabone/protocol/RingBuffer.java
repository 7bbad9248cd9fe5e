/*
 * Fixed-size circular buffer of chars that StreamTransport uses to hold stream input until a whole
 * datagram can be cut out. Writes go in at putPosition and reads come out at getPosition. The
 * remaining count alone tells empty from full, since the two positions can be equal in either
 * case.
 */
package de.galralia.cabone.protocol;

public class RingBuffer
{
	private final char[] cb;
	private int putPosition;
	private int getPosition;
	private int remaining;

	RingBuffer(int capacity){
		this(new char[capacity]);
	}

	RingBuffer(char[] cb){
		this.cb = cb;
		this.remaining = 0;
		this.getPosition = 0;
		this.putPosition = 0;
	}

	public int get(){
		if(this.remaining <= 0){
			return -1;
		}
		this.remaining -= 1;
		// Positions wrap lazily: an index equal to the array length is reset to zero only when the
		// next char is read or written.
		if(this.getPosition >= this.cb.length){
			this.getPosition = 0;
		}
		return this.cb[this.getPosition++];
	}

	public void put(char ch){
		// Full when remaining equals capacity, so a single put never overwrites unread chars.
		if(this.remaining >= this.cb.length){
			throw new RuntimeException("Buffer overflow");
		}

		if(this.putPosition >= this.cb.length){
			this.putPosition = 0;
		}

		this.cb[this.putPosition++] = ch;
		this.remaining += 1;
	}

	public void put(char[] buffer, int start, int length){
		// The whole block is rejected when it does not fit, so nothing is written in part. The
		// copy runs in at most two pieces: with capacity 8, putPosition 6 and length 4, two chars
		// go to slots 6 and 7, then putPosition wraps to 0 and two go to slots 0 and 1, leaving
		// putPosition at 2.
		if(length > this.cb.length - this.remaining){
			throw new RuntimeException("Buffer overflow");
		}
		int rem;
		rem = this.cb.length - this.putPosition;
		if(rem > length){
			rem = length;
		}
		if(rem > 0){
			System.arraycopy(buffer, start, this.cb, this.putPosition, rem);
			start += rem;
			length -= rem;
			this.putPosition += rem;
			this.remaining += rem;
		}

		if(length > 0){
			if(this.putPosition >= this.cb.length){
				this.putPosition = 0;
			}
			System.arraycopy(buffer, start, this.cb, this.putPosition, length);
			this.putPosition += length;
			this.remaining += length;
		}
	}

	public void put(char[] buffer){
		this.put(buffer, 0, buffer.length);
	}

	public int get(char[] buffer){
		return this.get(buffer, 0, buffer.length);
	}

	public int get(char[] buffer, int start, int length){
		int rem;

		// Never reads past what is stored; asking for more just returns fewer chars, and 0 when
		// empty.
		if(length > this.remaining){
			length = this.remaining;
		}
		rem = this.cb.length - this.getPosition;
		if(rem > length){
			rem = length;
		}
		if(rem > 0){
			System.arraycopy(this.cb, this.getPosition, buffer, start, rem);
			start += rem;
			length -= rem;
			this.getPosition += rem;
			this.remaining -= rem;
		}
		if(length > 0){
			if(this.getPosition >= this.cb.length){
				this.getPosition = 0;
			}
			System.arraycopy(this.cb, this.getPosition, buffer, start, length);
			this.getPosition += length;
			this.remaining -= length;
		}
		// rem holds the first piece and length has been cut down to the second, so their sum is
		// the total copied.
		return rem + length;
	}

	/**
	 * Reads the char offset places past the next one without consuming it, folding the index back
	 * past the array end; -1 means offset lies beyond the stored data.
	 */
	public int peek(int offset){
		if(offset >= this.remaining){
			return -1;
		} else {
			offset += this.getPosition;
			if(offset >= this.cb.length){
				offset -= this.cb.length;
			}
			return this.cb[offset];
		}
	}

	/**
	 * Plain search of the unread chars, returning the offset of the first full match from the read
	 * position, 0 for an empty val and -1 otherwise, including when only a prefix of val sits at
	 * the end.
	 */
	public int find(String val){
		if(val.length() == 0){
			return 0;
		}
		int first = val.charAt(0);

		int offset;
		int ch;
		for(offset = 0; (ch = this.peek(offset)) != -1; offset++){
			if(ch == first){
				int j = 1;
				while(j < val.length() && (ch = this.peek(offset + j)) != -1){
					if(ch != val.charAt(j)){
						break;
					}
					j++;
				}
				if(j >= val.length()){
					return offset;
				}
			}
		}
		return -1;
	}

	public int free(){
		return this.cb.length - this.remaining;
	}

	/**
	 * Copies the unread chars in order without moving getPosition, so the buffer is left
	 * unchanged.
	 */
	public String toString(){
		char[] buffer = new char[this.remaining];
		int r = this.remaining;
		int s = 0;
		int rem = this.cb.length - this.getPosition;
		if(rem > r){
			rem = r;
		}
		System.arraycopy(this.cb, this.getPosition, buffer, 0, rem);
		r -= rem;
		s += rem;
		if(r > 0){
			System.arraycopy(this.cb, 0, buffer, s, r);
		}
		return new String(buffer);
	}

}
