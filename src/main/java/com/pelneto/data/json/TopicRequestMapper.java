/*
 * Builds the request map for a section: its topic ids under "topicIds" plus its timestamp, with
 * "checksum" and "label" added only when non-null and the section's isEmpty() is false. A section
 * with no ids gives null.
 */
package com.pelneto.data.json;

import com.pelneto.data.SectionData;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TopicRequestMapper {

	public static Map<String, Object> toTopicRequestMap(SectionData section) {
		final List<String> topicIds = section.getItems();
		if (topicIds == null || topicIds.isEmpty()) {
			return null;
		}
		final Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("topicIds", topicIds);
		map.put("updated_at", section.getTimestamp());
		if (section.getSectionName() != null && !section.isEmpty()) {
			map.put("checksum", section.getSectionName());
		}
		if (section.getUrl() != null && !section.isEmpty()) {
			map.put("label", section.getUrl());
		}
		return map;
	}
}
