package com.calmemex.toymail.model.util;

/**
 * The body of v2/cloudapps. No caller reads it, so it carries no fields.
 */
public class CloudAppsResponse {
}
