package versata.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Versata's search request (the Advantage host can't be had
 * here): the entity searched and the attribute values a row must have.
 */
public class SearchRequest {

	private String msEntity;

	private Map<String, String> moParameters = new LinkedHashMap<>();

	public void addParameter(String fsEntity, String fsAttribute, String fsValue) {
		msEntity = fsEntity;
		moParameters.put(fsAttribute, fsValue);
	}

	public String getEntity() {
		return msEntity;
	}

	public Map<String, String> getParameters() {
		return moParameters;
	}
}
