/* Stand-in for the Umeng update agent, which no registry serves: only what the app calls. */
package com.umeng.update;

/** A published version's details; the stand-in publishes none. */
public class UpdateResponse {
}
