package com.belrivia.model;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class AdPool {
	
	private String name;
	private ArrayList<Ad2> ads;
	private Queue<Ad2> queue;

	/**
	 * Fill current queue with provided ads
	 * 
	 * @param ads
	 *            List of ads to hold in memory
	 */
	private void fillQueue(ArrayList<Ad2> ads) {
		// LinkedList copies the elements, so polling the queue leaves the ads list intact; a null
		// list throws NullPointerException here.
		this.queue = new LinkedList<Ad2>(ads);
	}
	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @return the ads
	 */
	public ArrayList<Ad2> getAds() {
		return ads != null ? ads : new ArrayList<Ad2>();
	}
	
	/**
	 * Get the current queue object
	 * 
	 * @return The pool queue for controlling ad flow
	 */
	public Queue<Ad2> getQueue() {
		// Before setAds runs, each call returns a new empty queue, so anything offered to it is
		// lost.
		return queue != null ? queue : new LinkedList<Ad2>();
	}
	
	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * @param ads
	 *            the ads to set
	 */
	public void setAds(ArrayList<Ad2> ads) {
		this.ads = ads;
		fillQueue(this.ads);
	}
}
