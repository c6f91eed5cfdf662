/*
 * Wraps the hot list of DanceSong items from a JSON object.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DanceTeam implements Serializable{

	private static final long serialVersionUID = -1;
	public ArrayList<DanceSong> hot;

}
