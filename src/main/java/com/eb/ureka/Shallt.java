package com.eb.ureka;

/**
 * One hall ticket of the downloads list: the flag (job fair) name and the flag id.
 */
public class Shallt {

	private String jname;
	private String jnumber;

	public Shallt(String jname, String jnumber) {
		this.jname = jname;
		this.jnumber = jnumber;
	}

	public String getjname() {
		return jname;
	}

	public String getjnumber() {
		return jnumber;
	}
}
