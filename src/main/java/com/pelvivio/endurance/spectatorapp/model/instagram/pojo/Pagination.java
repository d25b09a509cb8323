package com.pelvivio.endurance.spectatorapp.model.instagram.pojo;

import java.io.Serializable;

/**
 * Gson model for the paging block of a tag search response. Nothing reads its fields yet.
 */
@SuppressWarnings("unused")
public class Pagination implements Serializable {
}
