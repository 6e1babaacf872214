package com.garmelor;

/**
 * The role the player has on the chosen server. Its id marks, in the "tx.task" record of the user,
 * the roles that have already seen the first-task intro.
 */
final class Account {
	static Account current = new Account();

	short id;
}
