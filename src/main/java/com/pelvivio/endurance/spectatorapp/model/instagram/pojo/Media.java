package com.pelvivio.endurance.spectatorapp.model.instagram.pojo;

import java.io.Serializable;

/**
 * Gson model for one size of an image or a video of a media item. Nothing reads its fields yet.
 */
@SuppressWarnings("unused")
public class Media implements Serializable {
}
