package com.pelvivio.endurance.spectatorapp.model.instagram.pojo;

import java.io.Serializable;

/**
 * Gson model for one media item of a tag search. Nothing reads its fields yet.
 */
@SuppressWarnings("unused")
public class InstagramData implements Serializable {
}
