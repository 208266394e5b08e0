/*
 * Decides whether a typed query matches a name, either as a plain substring or through the pinyin
 * of its characters, and records in the search unit's keyword buffer which characters of the name
 * matched. matchPinyin tries a case-insensitive substring first, then starts a backtracking search
 * at each pinyin unit in turn. matchPinyinRecursive consumes the query from the front while
 * appending matched name characters, and it undoes both buffers when a branch fails.
 */
package com.obvavel.telephony.roamapp.util;

import com.obvavel.telephony.roamapp.bean.PinyinBaseUnit;
import com.obvavel.telephony.roamapp.bean.PinyinSearchUnit;
import com.obvavel.telephony.roamapp.bean.PinyinUnit;

import java.util.List;

public class PinyinMatcher {

	public static boolean matchPinyin(PinyinSearchUnit psu, String val){
		if(psu == null || val == null || psu.getBaseData() == null || psu.getMatchKeyword() == null)
			return false;
		
		// The keyword buffer belongs to the search unit and is cleared here, so a previous
		// search's match never carries over.
		psu.getMatchKeyword().setLength(0);
		
		val = val.toUpperCase();
		
		// An empty query matches at index 0 and returns true with an empty keyword. The keyword is
		// cut from the original baseData, so it keeps the name's own case.
		int idxOfMatch = psu.getBaseData().toUpperCase().indexOf(val);
		if(idxOfMatch > -1){
			//name match
			psu.getMatchKeyword().append(psu.getBaseData().substring(idxOfMatch, idxOfMatch + val.length()));
			return true;
		}else{
			int totalMatchUnit = psu.getPinyinUnits().size();
			StringBuffer valBuffer = new StringBuffer();
			boolean ret = false;
			// Each start index begins from the full query and an empty keyword, so a match may
			// begin at any unit, for example at the second character of a name.
			for(int fromMatchIdx =0; fromMatchIdx < totalMatchUnit; ++fromMatchIdx){
				psu.getMatchKeyword().setLength(0);
				valBuffer.setLength(0);
				valBuffer.append(val);
				ret = matchPinyinRecursive(psu.getPinyinUnits(), fromMatchIdx, 0, psu.getBaseData(), valBuffer, psu.getMatchKeyword());
				if(ret == true){
					return true;
				}
			}
		}
		
		return false;
	}
	
	
	/**
	 * Walks units left to right, trying the alternative spellings of the unit at fromMatchIdx in
	 * fromBaseIdx order. valBuffer holds the unmatched rest of the query and shrinks as
	 * matchedKeyword grows; an empty valBuffer means success. Comparisons with getPinyin are
	 * case-sensitive, while matchPinyin has upper-cased the query.
	 */
	private static boolean matchPinyinRecursive(List<PinyinUnit> pus,  
			int fromMatchIdx, int fromBaseIdx,
			String baseData,
			StringBuffer valBuffer,
			StringBuffer matchedKeyword
			){
		if(pus == null || baseData == null || valBuffer == null || matchedKeyword == null)
			return false;
		String tempVal = valBuffer.toString();
		//success when there are no more chars to match
		if(tempVal.length() <= 0)
			return true;
		
		//failure when we reach the end of pinyin units
		if(fromMatchIdx >= pus.size())
			return false;
		
		//our test candidate
		PinyinUnit testArgv = pus.get(fromMatchIdx);
		
		if(fromBaseIdx >= testArgv.getPinyinBaseUnitIndex().size())
			return false;
		
		//our test candidate
		PinyinBaseUnit testArgvBase = testArgv.getPinyinBaseUnitIndex().get(fromBaseIdx);
		
		if(testArgv.isPinyin()){
			
			// A pinyin unit's first letter alone may stand for its character. With units ZHANG and
			// SAN, query ZS consumes Z and appends the first character, then S on the next unit,
			// which empties the query and succeeds.
			if(tempVal.startsWith(String.valueOf(testArgvBase.getPinyin().charAt(0)))){
				//first char of current pinyin match
				//first try to raw match
				valBuffer.delete(0, 1);
				matchedKeyword.append(baseData.charAt(testArgv.getStartPosition()));
				boolean ret = matchPinyinRecursive(pus, fromMatchIdx + 1, 0, baseData, valBuffer, matchedKeyword);
				if( ret == true)
					return true;
				//recover anyway
				valBuffer.insert(0, testArgvBase.getPinyin().charAt(0));
				matchedKeyword.deleteCharAt(matchedKeyword.length() - 1);
			}
			
			// A query that is a prefix of this spelling ends the match on this character, as ZHA
			// does against ZHANG.
			if(testArgvBase.getPinyin().startsWith(tempVal)){
				matchedKeyword.append(baseData.charAt(testArgv.getStartPosition()));
				valBuffer.setLength(0);
				return true;
			}else if(tempVal.startsWith(testArgvBase.getPinyin())){
				//current pinyin match
				valBuffer.delete(0, testArgvBase.getPinyin().length());
				matchedKeyword.append(baseData.charAt(testArgv.getStartPosition()));
				boolean ret = matchPinyinRecursive(pus, fromMatchIdx + 1, 0, baseData, valBuffer, matchedKeyword);
				if( ret == true)
					return true;
				//recover anyway
				valBuffer.insert(0, testArgvBase.getPinyin());
				matchedKeyword.deleteCharAt(matchedKeyword.length() - 1);
			} else {
				
				boolean ret = matchPinyinRecursive(pus, fromMatchIdx, fromBaseIdx +1 , baseData, valBuffer, matchedKeyword);
				if( ret == true)
					return true;
			}
			
		}else{
			
			//first try to raw match
			if(testArgvBase.getPinyin().startsWith(tempVal)){
				matchedKeyword.append(baseData.substring(testArgv.getStartPosition(),  testArgv.getStartPosition() + tempVal.length()));
				valBuffer.setLength(0);
				return true;
			}else if(tempVal.startsWith(testArgvBase.getPinyin())){
				valBuffer.delete(0, testArgvBase.getPinyin().length());
				matchedKeyword.append(baseData.substring(testArgv.getStartPosition(),  testArgv.getStartPosition() + testArgvBase.getPinyin().length()));
				boolean ret = matchPinyinRecursive(pus, fromMatchIdx + 1, 0, baseData, valBuffer, matchedKeyword);
				if( ret == true)
					return true;
				//recover anyway
				valBuffer.insert(0, testArgvBase.getPinyin());
				matchedKeyword.delete(matchedKeyword.length() - testArgvBase.getPinyin().length(), matchedKeyword.length());
			} else {
				// Once part of the name has matched, a non-pinyin unit must match from its start,
				// so only its other alternatives are tried.
				if(matchedKeyword.length() > 0){
					boolean ret = matchPinyinRecursive(pus, fromMatchIdx, fromBaseIdx +1 , baseData, valBuffer, matchedKeyword);
					if( ret == true)
						return true;
				} else {
					//first try to match a pinyin
					if(testArgvBase.getPinyin().contains(tempVal)){
						int subStartPosition = testArgvBase.getPinyin().indexOf(tempVal);
						// Offsets into the unit's text double as offsets into baseData, so a
						// non-pinyin unit's text has to line up character for character with its
						// slice of the name.
						matchedKeyword.append(baseData.substring(subStartPosition + testArgv.getStartPosition(),  subStartPosition + testArgv.getStartPosition() + tempVal.length()));
						valBuffer.setLength(0);
						return true;
					}
					
					//try to match trailing parts of pinyin
					int totalUnitChars = testArgvBase.getPinyin().length();
					// Tries each suffix from longest to shortest. With unit text ABC and query
					// BCX, ABC fails, then BC is consumed and X continues on the next unit.
					for(int basePinyinSubPartLen = 0; basePinyinSubPartLen < totalUnitChars; ++basePinyinSubPartLen){
						String subPart = testArgvBase.getPinyin().substring(basePinyinSubPartLen);
						if(tempVal.startsWith(subPart)){
							valBuffer.delete(0, subPart.length());
							matchedKeyword.append(baseData.substring(testArgv.getStartPosition() + basePinyinSubPartLen,  testArgv.getStartPosition() + basePinyinSubPartLen + subPart.length()));
							boolean ret = matchPinyinRecursive(pus, fromMatchIdx + 1, 0, baseData, valBuffer, matchedKeyword);
							if( ret == true)
								return true;
							//recover anyway
							valBuffer.insert(0, testArgvBase.getPinyin().substring(basePinyinSubPartLen));
							matchedKeyword.delete(matchedKeyword.length() - subPart.length(), matchedKeyword.length());
						}
					}
					
					//has exhausted all possibilities of this char
					boolean ret = matchPinyinRecursive(pus, fromMatchIdx, fromBaseIdx +1 , baseData, valBuffer, matchedKeyword);
					if( ret == true)
						return true;
					
				}
			}
		}
		
		
		
		return false;
	}
	
}
