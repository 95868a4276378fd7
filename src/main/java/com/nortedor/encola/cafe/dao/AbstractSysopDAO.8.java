package com.nortedor.encola.cafe.dao;
import com.nortedor.enboard.dao.BaseDAO;
import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.util.ValidateUtil;
import com.nortedor.encola.cafe.form.EditorForm;
import com.nortedor.encola.common.vo.FragVO;
import com.nortedor.enview.Enview;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.components.portletregistry.PortletRegistry;
import com.nortedor.enview.om.portlet.Preference;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.zip.CRC32;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.pluto.container.om.portlet.PortletDefinition;
import org.apache.pluto.container.om.portlet.Preferences;
import org.jdom.DefaultJDOMFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class AbstractSysopDAO extends BaseDAO implements SysopDAO{

	private Log log = LogFactory.getLog(this.getClass());

	/**
	 * The registry is fetched once, when the DAO is created.
	 */
	protected PortletRegistry portletRegistry = (PortletRegistry) Enview.getComponentManager().getComponent("com.nortedor.enview.components.portletregistry.PortletRegistry"); 


	/**
	 * <pre>
	 * 카페꾸미기 설정 중 변경된 부분만 데이타를 수정한다.
	 * - 기존 값이 비어 있으면 "null"로 대체하여 체크섬한다.
	 * - 기존에 저장된 데이타 레코드가 있으면 값이 다를 때 업데이트하고, 없다면 그냥 삽입(인설트)한다.
	 * - java.util.Collections를 사용하여 이름순으로 정렬
	 * </pre> 
	 */
	public void setGgumDecoPrefs(EditorForm edForm, ConnectionContext connCtxt) throws BaseException {
		if (log.isInfoEnabled()) {
			log.info("BEGIN::SysopDAO.setGgumDecoPrefs()");
		}

		Connection 				conn		= null;
		PreparedStatement	selPstmt	= null;
		PreparedStatement	updPstmt	= null;
		PreparedStatement insPstmt  = null; 
		ResultSet 				rslt			= null; 
		int 							idx				= 0;
		long serverL=0, clientL=0;
		CRC32 crc32 = new java.util.zip.CRC32();

		try {
			conn = connCtxt.getConnection();

			String cmntId = edForm.getCmntId();
			String decoType = null ;
			String decoPref = null ;

			//[0]=name [1]=server value for comparing ,[2]=client value for comparing ,[3]=is modify(Y/N) 
			String 	paramDeco[][] = new String[3][4]; // [3][4] = [frameType/menu/buga][name/serverValue/clientValue/isModify]
			int		paramDecoIdx = 0;

			String sql = null;	     	

			sql = "SELECT value FROM cmnt_deco_pref WHERE cmnt_id=? AND deco_type=? AND name=?";
			selPstmt  = conn.prepareStatement(sql);

			sql = "UPDATE cmnt_deco_pref SET value=? WHERE cmnt_id=? AND deco_type=? AND name=?";
			updPstmt  = conn.prepareStatement(sql);

			sql = "INSERT INTO cmnt_deco_pref ( cmnt_id, deco_type, name, value)" + 
												" VALUES( ?, ?, ?, ?)";
			insPstmt  = conn.prepareStatement(sql);

			// HTML의 INPUT 이름으로 카페꾸미기 데이타를 구분한다.
			// 예를 들어, 이름을 CF1103_leftMenuMaxCount 라고 하였다면, 
			// 1~6번째 자리 CF1103 은 카페꾸미기 데이타 구분자이고, 
			// 7번째 자리는 구분자('_')이고 이후 자리의 문자열은 cmnt_deco_pref 테이블의 이름(name) 필드의
			// 값으로 삽입/조회시에 사용된다.
  		HttpServletRequest req = edForm.getRequest();
  		List names = Collections.list(req.getParameterNames());
  		// Sorting fixes the order in which parameters are read. The CF1101 rows of paramDeco fill
  		// in that order, and readers find them by the name in column 0, not by position.
  		Collections.sort(names);
  		for (Iterator it= names.iterator() ; it.hasNext() ;){// 서버상 저장된 장식정보와 비교하여 다른부분만 업데이트한다.
  			String name  = (String) it.next();
  			// Only the first value of a repeated parameter is used.
  			String value = (String) req.getParameterValues(name)[0];
  			// 1~6번째 자리 CF1103 은 카페꾸미기 데이타 구분자이다.
  			if(name.startsWith("CF")&&name.charAt(6)=='_'){ 
  				decoType = name.substring(0,6);
  				decoPref = name.substring(7);

					// --- 기존 데이타 비교 -----------------------------------------------------------------
  				idx = 0;
					idx++; selPstmt.setString(idx,cmntId);
					idx++; selPstmt.setString(idx,decoType);
					idx++; selPstmt.setString(idx,decoPref);

					rslt = selPstmt.executeQuery();

          if (rslt.next()) { // 기존 카페장식 데이타 비교
          	if("CF1101".equals(decoType)){//레이아웃이면
          		//[0]=name [1]=server value for comparing ,[2]=client value for comparing ,[3]=is modify(Y/N) 
          		paramDeco[paramDecoIdx][0]= name;
           		paramDeco[paramDecoIdx][1]= rslt.getString(1);
           		paramDeco[paramDecoIdx][2]= value;
           	}
          	String serverValue = rslt.getString(1);
          	// An empty stored value is compared as the text "null", so a submitted "null" counts
          	// as unchanged.
          	if (ValidateUtil.isEmpty(serverValue)){
          		serverValue = "null";
          	}
          	// 체크썸하여 클라이언트측 값과 서버측 값이 다르면 데이타를 업데이트 한다.
          	crc32.reset();
          	crc32.update(serverValue.getBytes());
          	serverL = crc32.getValue();

          	crc32.reset();
          	crc32.update(value.getBytes());
          	clientL = crc32.getValue();

          	// 전달된 클라이언트측 값과 서버측 값 차이가 있는지 비교하여 다르다면 수정반영.
          	if (serverL != clientL ){
          		idx=0;
 							idx++; updPstmt.setString(idx,value);
 							idx++; updPstmt.setString(idx,cmntId);
 							idx++; updPstmt.setString(idx,decoType);
 							idx++; updPstmt.setString(idx,decoPref);
 							updPstmt.executeUpdate();
 							// Ggum레이아웃 적용인 경우 페이지 레이아웃 변경을 위해서 구분필요함
 							if ("CF1101".equals(decoType)){
 								// The slot index advances only for CF1101 names that already have
 								// a stored row. A newly inserted CF1101 value leaves its modify
 								// flag unset.
 								paramDeco[paramDecoIdx++][3] = "Y";
 							}
 						} else {
          		// 레이아웃 항목이면 변경없음으로 표시한다.
          		if ("CF1101".equals(decoType)){
          			paramDeco[paramDecoIdx++][3] = "N";
          		}
          	}
          } else {							// 그렇지 않다면 인설트한다.
          	idx = 0;
            insPstmt.clearParameters();
            idx++; insPstmt.setString(idx,cmntId);
            idx++; insPstmt.setString(idx,decoType);
            idx++; insPstmt.setString(idx,decoPref);
            idx++; insPstmt.setString(idx,value);
            insPstmt.executeUpdate();
          }
          // The select statement is reused on each pass, so its result set is closed before the
          // next query.
          close(rslt);

  			}else{
  				continue;
  			}
  		}


		} catch (SQLException e) {
			if (log.isErrorEnabled()) {
				log.error("SysopDAO.setGgumDecoPrefs()",e);
			}
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(selPstmt);
			close(updPstmt);
			close(insPstmt);

		}

		if (log.isInfoEnabled()) {
			log.info("END::SysopDAO.setGgumDecoPrefs()");
		}
	}


	/**
	 * <pre>
	 * 카페 레이아웃 설정에 맞게 fragment, fragment_preference 테이블을 갱신한다.
	 * 1. 현재 레이아웃 골격 xml을 로딩하고 현재 fragment 구조를 분석하여 반영한다.
	 * 2. 레이아웃 틀이 바뀌었다면 새 레이아웃 골격 xml에 기존 구조를 적용한다.
	 * 3. 메뉴영역, 부가정보영역의 변경을 Xml구조에 반영하고 exist 속성으로 표시한다.
	 * 4. 최종 Xml구조에 따라 fragment, fragment_preference 테이블을 갱신한다.
	 *</pre>
	 */
	public void setEnviewPageLayout(EditorForm edForm, ConnectionContext connCtxt) throws BaseException {
		if (log.isInfoEnabled()) {
			log.info("BEGIN::SysopDAO.setEnviewPageLayout()");
		}

		Connection 				conn						  	 = null;
 	 	PreparedStatement	pstmt							 = null;
 	 	PreparedStatement selFragPstmt = null;
 	 	PreparedStatement updFragPstmt = null;
 	 	PreparedStatement insFragPstmt = null;
 	 	PreparedStatement insPrefPstmt = null;
 	 	PreparedStatement delFragPstmt = null;
 	 	PreparedStatement delPrefPstmt = null;
   	ResultSet					rslt								 = null;
 	
   	int IDX_FRAME_TYPE = 0;
 		int IDX_MENU_ORDER = 1;
 		int IDX_BUGA_ORDER = 2;


		try {
			conn	= connCtxt.getConnection();

			// 편집폼에서 레이아웃/메뉴/부가설정 정보를 구한다.
			String 	paramDeco[][] = new String[3][4]; // [3][4] = [frameType/menu/buga][name/serverValue/clientValue/isModify]
			// Rows are picked by name into fixed slots that match IDX_FRAME_TYPE, IDX_MENU_ORDER
			// and IDX_BUGA_ORDER.
			for (int i = 0; i < edForm.getParamDeco().length; i++) {
				if (edForm.getParamDeco()[i][0].equals("CF1101_frameType")) {
					paramDeco[0] = edForm.getParamDeco()[i];
				} else if (edForm.getParamDeco()[i][0].equals("CF1101_menuAreaOrder")) {
					paramDeco[1] = edForm.getParamDeco()[i];
				} else if (edForm.getParamDeco()[i][0].equals("CF1101_bugaAreaOrder")) {
					paramDeco[2] = edForm.getParamDeco()[i];
				}
			}

			// 현재 페이지의 id를 구한다.
			long pageId = 0;
			String sql = "SELECT page_id"+
						" FROM page WHERE path=?";
 	 	 	pstmt = conn.prepareStatement(sql);
			// Pages are found by path "/cafe/" plus the cafe URL. With no match, pageId stays 0.
			pstmt.setString(1, "/cafe/"+edForm.getCafeUrl());
			rslt = pstmt.executeQuery();
 			if (rslt.next()) {
 				pageId = rslt.getLong(1);
 			}

			// The configured path wins, and the web app's resource folder is the fallback.
			String resourceDir = Enview.getConfiguration().getString("cafe.each.resource.path");
			if (ValidateUtil.isEmpty(resourceDir)) {
				resourceDir = edForm.getRequest().getSession().getServletContext().getRealPath("/cola/cafe/resource");
			}

			SAXBuilder builder = new SAXBuilder();
			// 외부 엔티티는 읽지 않는다.
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			String sep = System.getProperty("file.separator");
			// Column 1 holds the stored frame type and column 2 the submitted one, so this loads
			// the current frame.
			Document 	fragArch = builder.build(layoutFramePath(resourceDir, sep, paramDeco[IDX_FRAME_TYPE][1]));
			Element 	archRoot = fragArch.getRootElement();

			FragVO fragRoot = getFirstFragByPageId(pageId, connCtxt);

			analyseLayoutFrame(archRoot, fragRoot);
			// 디버깅용
			print(0, archRoot);


			// ---------------------------------------------
			// 새로 적용할 레이아웃 fragment들을 설정한다.
			// ---------------------------------------------
			Document newFragArch = null;	// JDOM용 Document
			// When the frame type is unchanged, menu and buga edits go straight into the current
			// tree.
			Element newArchRoot	  = archRoot;

			if ("Y".equals(paramDeco[IDX_FRAME_TYPE][3])) {
				newFragArch = builder.build(layoutFramePath(resourceDir, sep, paramDeco[IDX_FRAME_TYPE][2]));
				newArchRoot = newFragArch.getRootElement();
				// 기존 레이아웃 구조를 새 레이아웃 골격 Xml 구조에 적용한다.
				applyLayoutFrame(newArchRoot, archRoot, new StringBuffer());
				// 디버깅용
				print(0, newArchRoot);
			}

			// ---------------------------------------------
			// 새롭게 적용할 메뉴(카페포틀릿)들을 메뉴영역에 반영한다.
			// 1. 메뉴영역에 이미 있는 메뉴는 순서만 갱신한다.
			// 2. 메뉴영역에 없는 메뉴는 새로 생성하여 삽입한다.
			// 3. 새 메뉴순서에 없는 메뉴는 메뉴영역에서 삭제한다.
			// ---------------------------------------------
			DefaultJDOMFactory factory = new DefaultJDOMFactory();
			if ("Y".equals(paramDeco[IDX_MENU_ORDER][3])) {
				Element menuArea = findElementFromElement(newArchRoot, "", "CafeMenuArea", new StringBuffer());
				// The menu order is ';'-separated, and position i becomes layoutRow i. For
				// example, "a;b;c" puts b at row 1.
				String[] names = paramDeco[IDX_MENU_ORDER][2].split(";");
				for (int i = 0; i < names.length; i++) {
					Element findElm = findElementFromElement(menuArea, names[i], "", new StringBuffer());
					if (findElm == null) {
						Element newElm = factory.element("fragment");
						newElm.setAttribute("fragmentId", "");
						newElm.setAttribute("parentId", menuArea.getAttributeValue("fragmentId"));
						newElm.setAttribute("pageId", menuArea.getAttributeValue("pageId"));
						newElm.setAttribute("name", names[i]);
						newElm.setAttribute("type", "portlet");
						newElm.setAttribute("actionMask", "7999");
						newElm.setAttribute("layoutRow", String.valueOf(i));
						newElm.setAttribute("layoutColumn", "0");
						newElm.setAttribute("layoutSizes", "100%");
						newElm.setAttribute("exist", "Y");
						
						menuArea.addContent(i, newElm);
					}
					else {
						findElm.setAttribute("layoutRow", String.valueOf(i));
						findElm.setAttribute("exist", "Y");
					}
				}
				Iterator it = menuArea.getChildren().iterator();
				while (it.hasNext()) {
					Element child = (Element)it.next();
					if ("Y".equals(child.getAttributeValue("exist"))) {
						// After this sweep, surviving menu elements have no exist attribute, so
						// updateFragmentsByNewArch chooses insert or update by looking the
						// fragmentId up in the fragment table.
						child.removeAttribute("exist");
					}
					else {
						// Removal goes through the iterator because getChildren() is JDOM's live
						// child list. This only drops unlisted menus from the tree; rows are
						// deleted only by what updateFragmentsByNewArch does with the tree.
						it.remove();
					}
				}
				print(0, newArchRoot);
			}

			// ---------------------------------------------
			// 새롭게 적용할 부가정보(카페포틀릿)들을 삽입한다.
			// 1. 새로운 부가정보에 포함되는 부가정보를 얻는다.
			// 2. 해당 부가정보 노드가 다른 영역에 존재할 경우는 그 영역에서 지우고 새로운 부가정보 영역에 추가한다.
			// 3. 해당 부가정보 노드가 존재하지 않을 경우에는 새로 생성한다.
			// 4. exist 표시가 없는 나머지 노드는 'N'으로 표시한다.
			// ---------------------------------------------
			if ("Y".equals(paramDeco[IDX_BUGA_ORDER][3])) {
				// The buga order uses ';' between areas and ',' between names, and area h maps to
				// "CafeBuga(h+1)Area". For example, "x,y;z" puts x at row 0 and y at row 1 of
				// CafeBuga1Area, and z at row 0 of CafeBuga2Area.
				String[] areas = paramDeco[IDX_BUGA_ORDER][2].split(";");
				for (int h = 0; h < areas.length; h++) {
					String bugaAreaNm = "CafeBuga"+(h+1)+"Area";
					Element bugaArea = findElementFromElement(newArchRoot, "", bugaAreaNm, new StringBuffer());
					String[] names = areas[h].split(",");
					for (int i = 0; i < names.length; i++) {
						// Empty names are skipped, but i still counts them, so ",y" places y at
						// layoutRow 1.
						if (ValidateUtil.isEmpty(names[i])) continue;
						// The whole tree is searched, not just this area, so a portlet already
						// placed in another area is moved rather than created twice.
						Element findElm = findElementFromElement(newArchRoot, names[i], "", new StringBuffer());
						if (findElm == null) {
							Element newElm = factory.element("fragment");
							newElm.setAttribute("fragmentId", "");
							newElm.setAttribute("parentId", bugaArea.getAttributeValue("fragmentId"));
							newElm.setAttribute("pageId", bugaArea.getAttributeValue("pageId"));
							newElm.setAttribute("name", "encola::"+names[i]);
							newElm.setAttribute("type", "portlet");
							newElm.setAttribute("actionMask", "7999");
							newElm.setAttribute("layoutRow", String.valueOf(i));
							newElm.setAttribute("layoutColumn", "0");
							newElm.setAttribute("layoutSizes", "100%");
							// "N" makes updateFragmentsByNewArch insert a fragment row plus the
							// portlet's default preferences.
							newElm.setAttribute("exist", "N");
							
							bugaArea.addContent(i, newElm);
						}
						else {
							Element parent = findElm.getParentElement();
							if (!bugaAreaNm.equals(parent.getAttributeValue("area"))) {
								// A JDOM element can have only one parent, so it must be detached
								// before addContent attaches it to the new area.
								parent.removeContent(findElm);
								bugaArea.addContent(i, findElm);
								findElm.setAttribute("parentId", bugaArea.getAttributeValue("fragmentId"));
							}
							findElm.setAttribute("layoutRow", String.valueOf(i));
							findElm.setAttribute("exist", "Y");
						}
					}
				}
				
				// This second pass runs only after every area has been filled, so elements moved
				// in from another area already carry "Y". Any child left with neither "Y" nor "N"
				// is set to "N", which updateFragmentsByNewArch treats as an insert.
				for (int i = 0; i < areas.length; i++) {
					String bugaAreaNm = "CafeBuga"+(i+1)+"Area";
					Element bugaArea = findElementFromElement(newArchRoot, "", bugaAreaNm, new StringBuffer());
					Iterator it = bugaArea.getChildren().iterator();
					while (it.hasNext()) {
						Element child = (Element)it.next();
						String exist = child.getAttributeValue("exist");
						if (!"Y".equals(exist) && !"N".equals(exist)) {
							child.setAttribute("exist", "N");
						}
					}
				}
				print(0, newArchRoot);
			}
			
			// 디버깅용
			print(0, archRoot);



			// 레이아웃 틀이나 레이아웃 배치설정이 바뀌었다면 처리한다.
			// : 이전 레이아웃에서 빠진 layout fragment는 deleteFragmentsByOldArch()에서 따로 처리한다.
			if (   "Y".equals(paramDeco[IDX_FRAME_TYPE][3])
					|| "Y".equals(paramDeco[IDX_MENU_ORDER][3])
					|| "Y".equals(paramDeco[IDX_BUGA_ORDER][3])) {

				StringBuffer sb = new StringBuffer();
				selFragPstmt = conn.prepareStatement("SELECT COUNT(fragment_id) FROM fragment WHERE fragment_id=?");
				updFragPstmt = conn.prepareStatement("UPDATE fragment SET parent_id=?, layout_row=?, layout_column=?, layout_sizes=? WHERE fragment_id=?");

				sb.append("INSERT INTO fragment (fragment_id, parent_id, page_id, name, type, action_mask, layout_row, layout_column, layout_sizes)");
				sb.append(" VALUES (?,?,?,?,?,?,?,?,?)");
				insFragPstmt = conn.prepareStatement(sb.toString());

				sb.setLength(0);
				// There is no column list, so values must follow the table's column order: key,
				// fragment id, name, value.
				sb.append("INSERT INTO fragment_preference");
				sb.append(" VALUES ( ?, ?,  ?, ?)");
				insPrefPstmt = conn.prepareStatement(sb.toString());

				delFragPstmt = conn.prepareStatement("DELETE FROM fragment WHERE fragment_id=?");
				delPrefPstmt = conn.prepareStatement("DELETE FROM fragment_preference WHERE fragment_id=?");

				// fragment 테이블에서 새로운 레이아웃에서 삭제된 fragment를 삭제한다.
				if ("Y".equals(paramDeco[IDX_FRAME_TYPE][3])) {
					deleteFragmentsByOldArch(archRoot, delFragPstmt, delPrefPstmt);
				}
				updateFragmentsByNewArch(newArchRoot, selFragPstmt, updFragPstmt, insFragPstmt, insPrefPstmt, delFragPstmt, delPrefPstmt);
			}
			
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("SysopDAO.setEnviewPageLayout()",e);
			}
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
			close(selFragPstmt);
			close(updFragPstmt);
			close(insFragPstmt);
			close(insPrefPstmt);
			close(delFragPstmt);
			close(delPrefPstmt);
		}

		if (log.isInfoEnabled()) {
			log.info("END::SysopDAO.setEnviewPageLayout()");
		}
	}

	/**
	 * <pre>
	 * 이전 레이아웃 구조에서 영역(area)이 아닌 layout fragment 중 
	 * exist가 'Y'가 아닌 fragment와 그 환경설정을 삭제한다. 자식 노드도 재귀적으로 처리한다.
	 *</pre>
	 */
	public void deleteFragmentsByOldArch(Element oldArch,
 		 		PreparedStatement delFragPstmt, PreparedStatement delPrefPstmt) throws BaseException {
		String area 		= oldArch.getAttributeValue("area");
		String type 		= oldArch.getAttributeValue("type");
		String exist	= oldArch.getAttributeValue("exist");
		// Only layout fragments outside a named area that weren't marked "Y" are deleted. Children
		// are always visited, whatever happened to the parent.
		if (ValidateUtil.isEmpty(area) && "layout".equals(type) && !"Y".equals(exist)) {
			try {
	 	  	delFragPstmt.setLong(1, Long.parseLong(oldArch.getAttributeValue("fragmentId")));
				delFragPstmt.executeUpdate();

	 	  	delPrefPstmt.setLong(1, Long.parseLong(oldArch.getAttributeValue("fragmentId")));
				delPrefPstmt.executeUpdate();
			}catch(Exception e) {
				throw new BaseException("mm.error.sql.problem");
			}
		}
			
		Iterator it = oldArch.getChildren().iterator();
		while (it.hasNext()) {
			Element elm = (Element)it.next();
			deleteFragmentsByOldArch(elm, delFragPstmt, delPrefPstmt);
		}
	}

	/**
	 * <pre>
	 * 새 레이아웃 구조의 exist 표시에 따라 fragment를 수정/삽입/삭제한다.
	 * - exist가 없으면 fragment 테이블에 존재하는지 조회하여 수정 또는 삽입한다.
	 * - 'Y'면 수정, 'N'이면 삽입, 그 밖의 값이면 삭제한다.
	 * - 삽입한 포틀릿의 환경변수를 fragment_preference에 삽입한다.
	 * - 자식 노드도 재귀적으로 처리한다.
	 *</pre>
	 */
	public void updateFragmentsByNewArch(Element elmRoot,
 	 		PreparedStatement selFragPstmt,
 	 		PreparedStatement updFragPstmt,
 	 		PreparedStatement insFragPstmt,
 	 		PreparedStatement insPrefPstmt,
 	 		PreparedStatement delFragPstmt,
 	 		PreparedStatement delPrefPstmt
 	) throws BaseException {

		ResultSet 				rslt								 = null;

		try {
			boolean toUpdate = false;
			boolean toInsert = false;
			boolean toDelete = false;
			
			long fragmentId = Long.parseLong(elmRoot.getAttributeValue("fragmentId"));
			long parentId = Long.parseLong(elmRoot.getAttributeValue("parentId"));
			String exist = elmRoot.getAttributeValue("exist");
	    // With no marker, the fragment table decides. With "Y" it updates, with "N" it inserts,
	    // and with any other value it deletes.
	    if (ValidateUtil.isEmpty(exist)) {
 	  		selFragPstmt.setLong(1, fragmentId);
	  		rslt = selFragPstmt.executeQuery();
  			if (rslt.next()) {
  				// A COUNT query always returns one row, so the row check never leaves both flags
  				// false.
  				if (rslt.getInt(1) > 0) {
  					toUpdate = true;
  				}
  				else {
  					toInsert = true;
  				}
  			} 
   			rslt.close();
	    }
      else if ("Y".equals(exist)){
      	toUpdate = true;
      }
      else if ("N".equals(exist)){
      	toInsert = true;
      }
      else {
      	toDelete = true;
      }
			
			// Update and insert are mutually exclusive, so idx is still 0 when the insert block
			// starts numbering its parameters.
			int idx = 0;
			if (toUpdate) {
				idx++; updFragPstmt.setLong( idx, parentId == 0 ? 0 : parentId);
				idx++; updFragPstmt.setInt( idx, Integer.parseInt(elmRoot.getAttributeValue("layoutRow")));
				idx++; updFragPstmt.setInt( idx, Integer.parseInt(elmRoot.getAttributeValue("layoutColumn")));
				idx++; updFragPstmt.setString( idx, elmRoot.getAttributeValue("layoutSizes"));
				idx++; updFragPstmt.setLong( idx, fragmentId);
				updFragPstmt.executeUpdate();
			}
 	 		if (toInsert) {
				idx++; insFragPstmt.setLong(idx, fragmentId);
				idx++; insFragPstmt.setLong(idx, parentId == 0 ? 0 : parentId);
				idx++; insFragPstmt.setLong(idx, Long.parseLong(elmRoot.getAttributeValue("pageId")));
				idx++; insFragPstmt.setString(idx, elmRoot.getAttributeValue("name"));
				idx++; insFragPstmt.setString(idx, elmRoot.getAttributeValue("type"));
				idx++; insFragPstmt.setInt(idx, Integer.parseInt(elmRoot.getAttributeValue("actionMask")));
				idx++; insFragPstmt.setInt(idx, Integer.parseInt(elmRoot.getAttributeValue("layoutRow")));
				idx++; insFragPstmt.setInt(idx, Integer.parseInt(elmRoot.getAttributeValue("layoutColumn")));
				idx++; insFragPstmt.setString(idx, elmRoot.getAttributeValue("layoutSizes"));
				insFragPstmt.executeUpdate();
			
				// 포틀릿의 환경변수를 fragment_preference에 삽입한다.
				String portletName = elmRoot.getAttributeValue("name");
				PortletDefinition pd = portletRegistry.getPortletDefinitionByUniqueName(portletName); 
				Preferences ps = pd.getPortletPreferences();

				if (ps != null) {
					List list = ps.getPortletPreferences();
	
					for (int i = 0; i < list.size(); i++) {
						Preference pf = (Preference) list.get(i);
						String pName = pf.getName();
	
						// Each value of a preference becomes its own row with a fresh key, and a
						// preference with no values adds no rows.
						if (pf.getValues().size() > 0) {
							for (int j = 0; j < pf.getValues().size(); j++) {
								String pValue = (String) pf.getValues().get(j);
	
								idx=0;
								idx++; insPrefPstmt.setLong(idx, getNextKey("FRAGMENT_PREFERENCE"));
								idx++; insPrefPstmt.setLong(idx, fragmentId);
								idx++; insPrefPstmt.setString(idx, pName);
								idx++; insPrefPstmt.setString(idx, pValue);
								insPrefPstmt.executeUpdate();
							}
						}
					}
				}		
			}
			if (toDelete) {
	  		// Preference rows are removed before their fragment row.
	  		delPrefPstmt.setLong(1, Long.parseLong(elmRoot.getAttributeValue("fragmentId")));
				delPrefPstmt.executeUpdate();
	  		delFragPstmt.setLong(1, Long.parseLong(elmRoot.getAttributeValue("fragmentId")));
				delFragPstmt.executeUpdate();
			}
			// Children are processed even when this node was deleted, each by its own marker.
			Iterator it = elmRoot.getChildren().iterator();
			while (it.hasNext()) {
				Element elm = (Element)it.next();
				updateFragmentsByNewArch(elm, selFragPstmt, updFragPstmt, insFragPstmt, insPrefPstmt, delFragPstmt, delPrefPstmt); 
			}
			
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new BaseException("mm.error.sql.problem");
		}
		finally {
			close(rslt);
		}

	}
	
	private String layoutFramePath(String resourceDir, String sep, String frameType) throws IOException {
		// For example, resourceDir "/res" with frameType "2" gives "/res/layout_frame_2.xml".
		String path = resourceDir+sep+"layout_frame_"+frameType+".xml";
		String basePath = new File(String.valueOf(resourceDir)).getCanonicalPath();
		String filePath = new File(path).getCanonicalPath();
		// The separator is appended so that a sibling folder such as "/res2" doesn't pass as
		// inside "/res". A frameType that escapes resourceDir is rejected.
		if (!filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
			throw new IOException("Invalid layout frame type: " + frameType);
		}
		// The uncanonicalised path is returned after the check.
		return path;
	}

	/**
	 * This prints the tree to standard output with one tab per depth level.
	 */
	public void print(int indent, Element elm) {
		for (int i = 0; i < indent; i++) System.out.print("\t");
		System.out.println("["+elm.getName()+"]=["+elm.getAttributeValue("name")+"],area=["+elm.getAttributeValue("area")+"],fragmentId=["+
			elm.getAttributeValue("fragmentId")+"],parentId=["+elm.getAttributeValue("parentId")+
			"],row=["+elm.getAttributeValue("layoutRow")+"],col=["+elm.getAttributeValue("layoutColumn")+"],exist=["+elm.getAttributeValue("exist")+"]");
		Iterator it = elm.getChildren().iterator();
		while (it.hasNext()) {
			Element child = (Element)it.next();
			print(indent+1, child);
		}
	}
}
