package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' Result (no registry serves Play services): what an API call
 * answers, with its status.
 */
public interface Result {
	Status getStatus();
}
