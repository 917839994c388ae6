/*
 * Aggregate of usage counters: nested counter objects for mood, activities, programs and seven
 * daily categories, plus many flat int counters. The constructor builds every nested object, so
 * none of them is null after new InfoWeb(), and it fills activities with eight separate InfoActs.
 * All fields are public and also have getters and setters. A getter returns the live nested
 * object, so writes through it change this instance. Setters replace references outright, so
 * passing null leaves that field null.
 */
package com.jalbemex.alive.data;

import java.util.ArrayList;

public class InfoWeb {

	public InfoMood mood;
	/**
	 * Indexed list. After construction it holds exactly eight InfoActs at positions 0 to 7, each a
	 * distinct object.
	 */
	public ArrayList<InfoActs> activities;
	/**
	 * Filled with a new InfoProgs in the constructor.
	 */
	public InfoProgs programs;
	
	/**
	 * Seven fields share the InfoDaily type, but each gets its own instance, so counts in food
	 * never show up in water.
	 */
	public InfoDaily food;
	public InfoDaily water;
	public InfoDaily sleep;
	public InfoDaily sport;
	public InfoDaily meditation;
	public InfoDaily flow;
	public InfoDaily diary;
	
	/**
	 * Flat counters that default to 0; the constructor sets none of them.
	 */
	public int community;
	public int chatFriends;
	public int peersPage;
	public int requests;
	public int ideasExchanges;
	public int ideasExchangeLikes;
	public int library;
	public int libLikes;
	public int libEnters;
	
	public int sparks;
	public int badges;
	public int allBadges;
	public int rewards;
	public int allRewards;
	public int rewClaimed;
	public int top10s;
	
	public int happiness;
	public int evaluation;
	public int support;
	public int supportLikes;
	public int quotePage;
	public int quoteDialog;
	public int help;
	
	public int actPage;
	public int progPage;
	public int garden;
	public int suggestions;
	public int quoteLikes;
	public int smileSessions;
	public int smileEnters;

	public InfoWeb(){
		mood = new InfoMood();
		activities = new ArrayList<>();
		// Adds eight entries. Code indexing activities must stay below 8 unless setActivities
		// swaps in a longer list.
		for(int k=0;k<8;k++){
			// A new InfoActs per slot, so incrementing one slot never changes another.
			activities.add(new InfoActs());
		}
		programs = new InfoProgs();
		
		food = new InfoDaily();
		water = new InfoDaily();
		sleep = new InfoDaily();
		sport = new InfoDaily();
		meditation = new InfoDaily();
		flow = new InfoDaily();
		diary = new InfoDaily();
	}

	/**
	 * The accessor pair for diary comes first, although the field is declared last among the
	 * InfoDaily fields.
	 */
	public InfoDaily getDiary() {
		return this.diary;
	}

	public void setDiary(InfoDaily diary) {
		this.diary = diary;
	}

	public int getSmileEnters() {
		return this.smileEnters;
	}

	public void setSmileEnters(int smileEnters) {
		this.smileEnters = smileEnters;
	}

	public int getSmileSessions() {
		return this.smileSessions;
	}

	public void setSmileSessions(int smileSessions) {
		this.smileSessions = smileSessions;
	}

	public int getQuoteLikes() {
		return this.quoteLikes;
	}

	public void setQuoteLikes(int quoteLikes) {
		this.quoteLikes = quoteLikes;
	}

	public int getGarden() {
		return this.garden;
	}

	public void setGarden(int garden) {
		this.garden = garden;
	}

	/**
	 * Returns the live InfoMood instance, so its counters can be changed without calling setMood.
	 */
	public InfoMood getMood() {
		return this.mood;
	}

	/**
	 * Replaces the constructor-built InfoMood. The argument is stored as is, so a later getMood
	 * returns null if null was passed.
	 */
	public void setMood(InfoMood mood) {
		this.mood = mood;
	}

	public int getSuggestions() {
		return this.suggestions;
	}

	public void setSuggestions(int suggestions) {
		this.suggestions = suggestions;
	}

	public int getActPage() {
		return this.actPage;
	}

	public void setActPage(int actPage) {
		this.actPage = actPage;
	}

	/**
	 * Returns the list itself, not a copy; adding or removing entries changes this object's list.
	 */
	public ArrayList<InfoActs> getActivities() {
		return this.activities;
	}

	/**
	 * Replaces the whole list, including its size. A list shorter than eight breaks callers that
	 * rely on eight slots.
	 */
	public void setActivities(ArrayList<InfoActs> activities) {
		this.activities = activities;
	}

	public int getProgPage() {
		return this.progPage;
	}

	public void setProgPage(int progPage) {
		this.progPage = progPage;
	}

	public InfoProgs getPrograms() {
		return this.programs;
	}

	/**
	 * Replaces the constructor-built InfoProgs; nothing here copies or checks the argument.
	 */
	public void setPrograms(InfoProgs programs) {
		this.programs = programs;
	}

	/**
	 * Returns the shared InfoDaily, so updating its fields updates this InfoWeb's food counts
	 * directly.
	 */
	public InfoDaily getFood() {
		return this.food;
	}

	public void setFood(InfoDaily food) {
		this.food = food;
	}

	public InfoDaily getWater() {
		return this.water;
	}

	public void setWater(InfoDaily water) {
		this.water = water;
	}

	public InfoDaily getSleep() {
		return this.sleep;
	}

	public void setSleep(InfoDaily sleep) {
		this.sleep = sleep;
	}

	public InfoDaily getSport() {
		return this.sport;
	}

	public void setSport(InfoDaily sport) {
		this.sport = sport;
	}

	public InfoDaily getMeditation() {
		return this.meditation;
	}

	public void setMeditation(InfoDaily meditation) {
		this.meditation = meditation;
	}

	public InfoDaily getFlow() {
		return this.flow;
	}

	public void setFlow(InfoDaily flow) {
		this.flow = flow;
	}

	/**
	 * From here down, each int counter has a plain getter and setter with no range checks, so
	 * negative values are accepted.
	 */
	public int getCommunity() {
		return this.community;
	}

	public void setCommunity(int community) {
		this.community = community;
	}

	public int getChatFriends() {
		return this.chatFriends;
	}

	public void setChatFriends(int chatFriends) {
		this.chatFriends = chatFriends;
	}

	public int getPeersPage() {
		return this.peersPage;
	}

	public void setPeersPage(int peersPage) {
		this.peersPage = peersPage;
	}

	public int getRequests() {
		return this.requests;
	}

	public void setRequests(int requests) {
		this.requests = requests;
	}

	public int getIdeasExchanges() {
		return this.ideasExchanges;
	}

	public void setIdeasExchanges(int ideasExchanges) {
		this.ideasExchanges = ideasExchanges;
	}

	public int getIdeasExchangeLikes() {
		return this.ideasExchangeLikes;
	}

	public void setIdeasExchangeLikes(int ideasExchangeLikes) {
		this.ideasExchangeLikes = ideasExchangeLikes;
	}

	public int getLibrary() {
		return this.library;
	}

	public void setLibrary(int library) {
		this.library = library;
	}

	public int getLibLikes() {
		return this.libLikes;
	}

	public void setLibLikes(int libLikes) {
		this.libLikes = libLikes;
	}

	public int getLibEnters() {
		return this.libEnters;
	}

	public void setLibEnters(int libEnters) {
		this.libEnters = libEnters;
	}

	public int getSparks() {
		return this.sparks;
	}

	public void setSparks(int sparks) {
		this.sparks = sparks;
	}

	public int getBadges() {
		return this.badges;
	}

	public void setBadges(int badges) {
		this.badges = badges;
	}

	public int getAllBadges() {
		return this.allBadges;
	}

	public void setAllBadges(int allBadges) {
		this.allBadges = allBadges;
	}

	public int getRewards() {
		return this.rewards;
	}

	public void setRewards(int rewards) {
		this.rewards = rewards;
	}

	public int getAllRewards() {
		return this.allRewards;
	}

	public void setAllRewards(int allRewards) {
		this.allRewards = allRewards;
	}

	public int getRewClaimed() {
		return this.rewClaimed;
	}

	public void setRewClaimed(int rewClaimed) {
		this.rewClaimed = rewClaimed;
	}

	public int getTop10s() {
		return this.top10s;
	}

	public void setTop10s(int top10s) {
		this.top10s = top10s;
	}

	public int getHappiness() {
		return this.happiness;
	}

	public void setHappiness(int happiness) {
		this.happiness = happiness;
	}

	public int getEvaluation() {
		return this.evaluation;
	}

	public void setEvaluation(int evaluation) {
		this.evaluation = evaluation;
	}

	public int getSupport() {
		return this.support;
	}

	public void setSupport(int support) {
		this.support = support;
	}

	public int getSupportLikes() {
		return this.supportLikes;
	}

	public void setSupportLikes(int supportLikes) {
		this.supportLikes = supportLikes;
	}

	public int getQuotePage() {
		return this.quotePage;
	}

	public void setQuotePage(int quotePage) {
		this.quotePage = quotePage;
	}

	public int getQuoteDialog() {
		return this.quoteDialog;
	}

	public void setQuoteDialog(int quoteDialog) {
		this.quoteDialog = quoteDialog;
	}

	public int getHelp() {
		return this.help;
	}

	public void setHelp(int help) {
		this.help = help;
	}

}
