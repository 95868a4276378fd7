-- Encola seed rows: what the cafe code reads or copies from, plus three portal users.
-- Rerunnable: every INSERT is ON CONFLICT DO NOTHING. Seeded ids stay below 1000; keygen
-- hands out keys from 10001 on (ids 1000-10000 are left for the board module's seed rows).

-- ---------------------------------------------------------------- domain, key generator

INSERT INTO domain_lang (domain_id, lang_knd, domain_nm) VALUES
	(0, 'ko', '기본 도메인'),
	(0, 'en', 'Default domain')
ON CONFLICT DO NOTHING;

-- seq is the last key handed out; getNextKey returns seq+1 and stores it.
INSERT INTO keygen (entity_name, seq) VALUES
	('CMNT_MENU', 10000),
	('SECURITY_PRINCIPAL', 10000),
	('SECURITY_PERMISSION', 10000),
	('NOTICE', 10000),
	('NOTICE_METADATA', 10000),
	('FRAGMENT', 10000),
	('FRAGMENT_PREFERENCE', 10000),
	('PAGE', 10000),
	('DECO_INFO', 100)
ON CONFLICT DO NOTHING;

-- ---------------------------------------------------------------- portal users, roles, groups

INSERT INTO userpass (user_id, nm_kor, nm_nic, nm_eng, email_addr, org_cd, sex_flag, birth_yyyy, loc_code, major_code, cllg_code) VALUES
	('admin', '관리자', '관리자', 'Administrator', 'admin@example.com', 'ORG001', '0', '1970', '11', '02', '02'),
	('user1', '홍길동', '길동', 'Hong Gildong', 'user1@example.com', 'ORG001', '0', '1985', '11', '01', '01'),
	('user2', '김영희', '영희', 'Kim Younghee', 'user2@example.com', 'ORG002', '1', '1992', '26', '03', '02')
ON CONFLICT DO NOTHING;

-- Roles (R), users (U, short_path = user id), organisation groups (G, ids above 300000 as
-- SysopDAO.getGroupList expects; short_path = userpass.org_cd), the top cafe grade (g, '/CF',
-- parent of every cafe's grades) and the grades of the template cafe CAFE.BASE.
INSERT INTO security_principal (principal_id, parent_id, principal_type, classname, is_mapping_only, is_enabled, principal_order,
		short_path, full_path, principal_name, theme, site_name, default_page, auth_method, principal_desc,
		principal_info01, principal_info02, principal_info03, creation_date, modified_date, domain_id) VALUES
	(1, NULL, 'R', 'role', 0, 1, 1, 'ROLE_SYSTEM_MANAGER', '/role/ROLE_SYSTEM_MANAGER', 'System manager', '', '', '', 0, 'Portal administrator', '', '', '', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 0),
	(2, NULL, 'R', 'role', 0, 1, 2, 'ROLE_INTERMEDIARY_MANAGER', '/role/ROLE_INTERMEDIARY_MANAGER', 'Intermediary manager', '', '', '', 0, 'Cafe administrator', '', '', '', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 0),
	(3, NULL, 'R', 'role', 0, 1, 3, 'ROLE_DOMAIN_MANAGER', '/role/ROLE_DOMAIN_MANAGER', 'Domain manager', '', '', '', 0, 'Domain administrator', '', '', '', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 0),
	(101, NULL, 'U', 'user', 0, 1, 0, 'admin', '/user/admin', '관리자', '', '', '', 0, '', '', '', '', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 0),
	(102, NULL, 'U', 'user', 0, 1, 0, 'user1', '/user/user1', '홍길동', '', '', '', 0, '', '', '', '', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 0),
	(103, NULL, 'U', 'user', 0, 1, 0, 'user2', '/user/user2', '김영희', '', '', '', 0, '', '', '', '', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 0),
	(200, NULL, 'g', 'com.nortedor.enview.security.internalGradePrincipalImpl', 0, 1, 0, '/CF', '/CF', 'Cafe grades', '', '', '', 0, 'Top grade of the cafe system', '511', '', '', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 0),
	(201, 200, 'g', 'com.nortedor.enview.security.internalGradePrincipalImpl', 0, 1, 0, '/CAFE.BASE/A', '/CAFE.BASE/A', '손님', '', '', '', 0, 'GRADE OF ''CAFE.BASE''', '511', '', '', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 0),
	(202, 200, 'g', 'com.nortedor.enview.security.internalGradePrincipalImpl', 0, 1, 0, '/CAFE.BASE/B', '/CAFE.BASE/B', '준회원', '', '', '', 0, 'GRADE OF ''CAFE.BASE''', '511', '', '', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 0),
	(203, 200, 'g', 'com.nortedor.enview.security.internalGradePrincipalImpl', 0, 1, 0, '/CAFE.BASE/C', '/CAFE.BASE/C', '정회원', '', '', '', 0, 'GRADE OF ''CAFE.BASE''', '511', '', '', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 0),
	(204, 200, 'g', 'com.nortedor.enview.security.internalGradePrincipalImpl', 0, 1, 0, '/CAFE.BASE/D', '/CAFE.BASE/D', '우수회원', '', '', '', 0, 'GRADE OF ''CAFE.BASE''', '511', '', '', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 0),
	(205, 200, 'g', 'com.nortedor.enview.security.internalGradePrincipalImpl', 0, 1, 0, '/CAFE.BASE/W', '/CAFE.BASE/W', '스태프', '', '', '', 0, 'GRADE OF ''CAFE.BASE''', '511', '', '', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 0),
	(206, 200, 'g', 'com.nortedor.enview.security.internalGradePrincipalImpl', 0, 1, 0, '/CAFE.BASE/X', '/CAFE.BASE/X', '카페지기', '', '', '', 0, 'GRADE OF ''CAFE.BASE''', '511', '', '', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 0),
	(300001, NULL, 'G', 'group', 0, 1, 1, 'ORG001', '/group/ORG001', '개발팀', '', '', '', 0, 'Development team', '', '', '', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 0),
	(300002, NULL, 'G', 'group', 0, 1, 2, 'ORG002', '/group/ORG002', '기획팀', '', '', '', 0, 'Planning team', '', '', '', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 0)
ON CONFLICT DO NOTHING;

INSERT INTO security_user_role (user_id, role_id) VALUES (101, 1) ON CONFLICT DO NOTHING;

INSERT INTO security_user_group (user_id, group_id) VALUES
	(101, 300001), (102, 300001), (103, 300002)
ON CONFLICT DO NOTHING;

-- ---------------------------------------------------------------- codes (codebase)
-- code_tag1 is the display order (for CO/909 also the menu order); CF/950 rows carry 'Y'
-- there and the grade's default action mask in code_tag2, as SuperDAO.setCafeMGrdBase writes them.

INSERT INTO codebase (system_code, code_id, code, lang_knd, code_tag1, code_tag2, code_name, code_name2, remark)
SELECT s, i, c, l, t1, t2, CASE l WHEN 'ko' THEN ko ELSE en END, '', r
FROM (VALUES
	('CO','901','10','1','','개설 신청','Opening requested',''),
	('CO','901','11','2','','운영 중','Open',''),
	('CO','901','12','3','','개설 거절','Opening refused',''),
	('CO','901','13','4','','폐쇄 예정','Closing',''),
	('CO','901','14','5','','휴면','Dormant',''),
	('CO','901','15','6','','정지','Suspended',''),
	('CO','901','16','7','','폐쇄','Closed',''),
	('CO','904','13','1','','폐쇄 예정','Closing scheduled',''),
	('CO','904','15','2','','폐쇄 취소','Closing cancelled',''),
	('CO','904','16','3','','폐쇄','Closed',''),
	('CO','904','77','4','','폐쇄 해제','Reopened',''),
	('CO','905','01','1','','활동 부진','Little activity',''),
	('CO','905','02','2','','운영 원칙 위반','Rule violation',''),
	('CO','905','03','3','','운영자 요청','Requested by the owner',''),
	('CO','905','99','4','','기타','Other',''),
	('CO','907','10','1','','가입 신청','Join requested',''),
	('CO','907','11','2','','신청 취소','Request cancelled',''),
	('CO','907','12','3','','초대 요청','Invitation requested',''),
	('CO','907','20','4','','회원','Member',''),
	('CO','907','21','5','','가입 보류','Join on hold',''),
	('CO','907','22','6','','초대 승인','Invitation approved',''),
	('CO','907','23','7','','초대 거절','Invitation refused',''),
	('CO','907','40','8','','활동 정지','Suspended',''),
	('CO','907','50','9','','탈퇴','Resigned',''),
	('CO','907','51','10','','강제 탈퇴','Expelled',''),
	('CO','908','M','1','','남성','Male',''),
	('CO','908','F','2','','여성','Female',''),
	('CO','909','10','1','','일반 게시판','Board',''),
	('CO','909','11','2','','익명 게시판','Anonymous board',''),
	('CO','909','12','3','','질문답변 게시판','Q&A board',''),
	('CO','909','13','4','','사진첩','Photo album',''),
	('CO','909','14','5','','원문보기 게시판','Full-text board',''),
	('CO','909','20','6','','링크','Link',''),
	('CO','912','1','1','','일반','Basic',''),
	('CO','912','2','2','','우수','Good',''),
	('CO','912','3','3','','최우수','Best',''),
	('CO','913','Y','1','','공개','Public',''),
	('CO','913','N','2','','비공개','Private',''),
	('CO','915','G','1','','그룹','Group',''),
	('CO','915','M','2','','메뉴','Menu',''),
	('CO','915','L','3','','구분선','Divider',''),
	('CO','916','A','1','','자동 가입','Automatic',''),
	('CO','916','V','2','','승인 후 가입','After approval',''),
	('CO','916','P','3','','초대 가입','By invitation',''),
	('CO','917','A','1','','별명','Nickname',''),
	('CO','917','I','2','','아이디','User ID',''),
	('CO','917','N','3','','실명','Real name',''),
	('CO','918','A','1','','이후 출생','Born after',''),
	('CO','918','B','2','','이전 출생','Born before',''),
	('CO','919','11','1','','서울','Seoul',''),
	('CO','919','26','2','','부산','Busan',''),
	('CO','919','41','3','','경기','Gyeonggi',''),
	('CO','920','Y','1','','기간 제한','Limited period',''),
	('CO','920','N','2','','제한 없음','No limit',''),
	('CO','921','Y','1','','사용','Used',''),
	('CO','921','N','2','','사용 안 함','Not used',''),
	('CO','922','01','1','','인문','Humanities',''),
	('CO','922','02','2','','공학','Engineering',''),
	('CO','922','03','3','','자연과학','Natural sciences',''),
	('CO','923','01','1','','인문대학','College of Humanities',''),
	('CO','923','02','2','','공과대학','College of Engineering',''),
	('CO','924','ORG001','1','','개발팀','Development team',''),
	('CO','924','ORG002','2','','기획팀','Planning team',''),
	('CO','925','01','1','','활동 부진','Little activity',''),
	('CO','925','02','2','','운영 원칙 위반','Rule violation',''),
	('CO','925','99','3','','기타','Other',''),
	('CO','927','10','1','','10개','10 rows',''),
	('CO','927','20','2','','20개','20 rows',''),
	('CO','927','50','3','','50개','50 rows',''),
	('CO','928','3','1','','3단계','3 grades',''),
	('CO','928','4','2','','4단계','4 grades',''),
	('CO','928','5','3','','5단계','5 grades',''),
	('CO','930','A','1','','자동','Automatic',''),
	('CO','930','M','2','','수동','Manual',''),
	('CO','931','10','1','','10개','10 rows',''),
	('CO','931','20','2','','20개','20 rows',''),
	('CO','931','50','3','','50개','50 rows',''),
	('CO','932','Y','1','','강제','Forced',''),
	('CO','932','N','2','','일반','Normal',''),
	('CO','933','01','1','','아이디','User ID',''),
	('CO','933','02','2','','이름','Name',''),
	('CO','933','03','3','','성별','Sex',''),
	('CO','933','04','4','','혈액형','Blood type',''),
	('CO','933','05','5','','생일','Birthday',''),
	('CO','933','06','6','','전화번호','Phone',''),
	('CO','933','07','7','','전자우편','E-mail',''),
	('CO','933','08','8','','주소','Address',''),
	('CO','933','09','9','','학교','School',''),
	('CO','933','10','10','','지역','Location',''),
	('CO','934','CF0101','1','','제목 템플릿','Title template',''),
	('CO','934','CF0102','2','','제목 배경','Title background',''),
	('CO','934','CF0103','3','','카페 이름','Cafe name',''),
	('CO','934','CF0104','4','','카페 주소','Cafe address',''),
	('CO','934','CF0105','5','','제목 메뉴','Title menu',''),
	('CO','934','CF0106','6','','제목 검색','Title search',''),
	('CO','934','CF0107','7','','방문자 수','Visit counter',''),
	('CO','934','CF0301','8','','카페 정보','Cafe info',''),
	('CO','934','CF0401','9','','메뉴','Menu',''),
	('CO','934','CF0402','10','','메뉴 아이콘','Menu icons',''),
	('CO','934','CF0501','11','','게시판','Board',''),
	('CO','934','CF0601','12','','카페 검색','Cafe search',''),
	('CO','934','CF0801','13','','스킨','Skin',''),
	('CO','934','CF0802','14','','카페 배경','Cafe background',''),
	('CF','950','A','Y','511','손님','Guest',''),
	('CF','950','B','Y','511','준회원','Associate member',''),
	('CF','950','C','Y','511','정회원','Regular member',''),
	('CF','950','D','Y','511','우수회원','Senior member',''),
	('CF','950','W','Y','511','스태프','Staff',''),
	('CF','950','X','Y','511','카페지기','Cafe owner',''),
	('PT','001','CF','1','','카페','Cafe',''),
	('PT','001','EB','2','','게시판','Board',''),
	('PT','001','EV','3','','포털','Portal',''),
	('PT','010','Y','1','','사용','Active',''),
	('PT','010','N','2','','사용 안 함','Inactive',''),
	('PT','011','I','1','','적립','Earn',''),
	('PT','011','O','2','','차감','Spend',''),
	('PT','023','Y','1','','예','Yes',''),
	('PT','023','N','2','','아니오','No',''),
	('PT','024','Y','1','','예','Yes',''),
	('PT','024','N','2','','아니오','No',''),
	('PT','025','Y','1','','예','Yes',''),
	('PT','025','N','2','','아니오','No',''),
	('PT','105','ko','1','','한국어','Korean',''),
	('PT','105','en','2','','영어','English',''),
	('PT','962','A','1','','객관식','Multiple choice',''),
	('PT','962','B','2','','주관식','Free text','')
) AS v(s, i, c, t1, t2, ko, en, r)
CROSS JOIN (VALUES ('ko'), ('en')) AS lang(l)
ON CONFLICT DO NOTHING;

-- ---------------------------------------------------------------- the template cafe CAFE.BASE

-- makeCafe copies parent_cmnt_id, cmnt_type, cmnt_state (unless given), mmbr_def_grd,
-- mmbr_grd_icon, somo_limit_cnt, cmnt_level, nm_type, max_cpct and used_cpct from this row.
INSERT INTO community (cmnt_id, domain_id, parent_cmnt_id, cmnt_url, cmnt_type, cmnt_state, open_yn, reg_type,
		mmbr_def_grd, mmbr_grd_icon, somo_limit_cnt, cmnt_level, nm_type, cate_id, maker_id, max_cpct, used_cpct,
		mile_tot, mmbr_tot, hit_tot, reg_datim, upd_user_id, upd_datim)
VALUES ('CAFE.BASE', 0, NULL, 'CAFE.BASE', 'CF', '11', 'Y', 'A', 'B', 'basic', 0, '1', 'A', NULL, 'admin',
		104857600, 0, 0, 0, 0, CURRENT_TIMESTAMP, 'admin', CURRENT_TIMESTAMP)
ON CONFLICT DO NOTHING;

INSERT INTO cmnt_lang (cmnt_id, lang_knd, cmnt_nm, cmnt_intro, cmnt_welcome, cmnt_rule) VALUES
	('CAFE.BASE', 'ko', '기본 카페', '새 카페의 기본값', '환영합니다.', ''),
	('CAFE.BASE', 'en', 'Base cafe', 'Defaults for new cafes', 'Welcome.', '')
ON CONFLICT DO NOTHING;

-- Menus copied into every new cafe; board_id is the suffix of a board template
-- ENBOARD.BASE.CF.<suffix> (the new board is <cmntId><suffix>).
INSERT INTO cmnt_menu (menu_id, cmnt_id, menu_kind, menu_level, parent_id, menu_order, func_yns, menu_type, cntt_type,
		board_id, cntt_url, del_flag, del_user_id, del_datim) VALUES
	(1, 'CAFE.BASE', 'M', 1, 0, 1, 'NNN', 'M', '10', 'NOTICE', '', 'N', '', NULL),
	(2, 'CAFE.BASE', 'M', 1, 0, 2, 'YNN', 'M', '10', 'BASE', '', 'N', '', NULL),
	(3, 'CAFE.BASE', 'M', 1, 0, 3, 'NNN', 'M', '13', 'PHOTO', '', 'N', '', NULL)
ON CONFLICT DO NOTHING;

INSERT INTO cmnt_menu_lang (menu_id, lang_knd, menu_nm, menu_desc) VALUES
	(1, 'ko', '공지사항', '카페 공지사항'),
	(1, 'en', 'Notices', 'Notices of the cafe'),
	(2, 'ko', '자유게시판', '자유롭게 글을 남기는 게시판'),
	(2, 'en', 'Free board', 'A board for anything'),
	(3, 'ko', '사진첩', '사진을 올리는 게시판'),
	(3, 'en', 'Photo album', 'Share your photos')
ON CONFLICT DO NOTHING;

-- ---------------------------------------------------------------- decoration templates (deco_info)
-- Title template 7 names its parts (CF0102..CF0107) by deco_id; menu template 10 names its icon set;
-- the skin template (CF0801) is 100, the id the layout editor's skin detail pane asks for.

INSERT INTO deco_info (deco_id, deco_type, use_cnt, reg_user_id, reg_datim) VALUES
	(1, 'CF0102', 0, 'admin', CURRENT_TIMESTAMP),
	(2, 'CF0103', 0, 'admin', CURRENT_TIMESTAMP),
	(3, 'CF0104', 0, 'admin', CURRENT_TIMESTAMP),
	(4, 'CF0105', 0, 'admin', CURRENT_TIMESTAMP),
	(5, 'CF0106', 0, 'admin', CURRENT_TIMESTAMP),
	(6, 'CF0107', 0, 'admin', CURRENT_TIMESTAMP),
	(7, 'CF0101', 0, 'admin', CURRENT_TIMESTAMP),
	(8, 'CF0301', 0, 'admin', CURRENT_TIMESTAMP),
	(9, 'CF0402', 0, 'admin', CURRENT_TIMESTAMP),
	(10, 'CF0401', 0, 'admin', CURRENT_TIMESTAMP),
	(11, 'CF0501', 0, 'admin', CURRENT_TIMESTAMP),
	(12, 'CF0601', 0, 'admin', CURRENT_TIMESTAMP),
	(100, 'CF0801', 0, 'admin', CURRENT_TIMESTAMP),
	(14, 'CF0802', 0, 'admin', CURRENT_TIMESTAMP)
ON CONFLICT DO NOTHING;

INSERT INTO deco_info_pref (deco_id, name, value, big_value) VALUES
	(1, 'tplImg', 'title_bg_01.png', NULL), (1, 'bgColor', '#ffffff', NULL),
	(2, 'tplImg', 'cafe_name_01.png', NULL), (2, 'fontSize', '24px', NULL), (2, 'color', '#333333', NULL),
	(3, 'tplImg', 'cafe_url_01.png', NULL), (3, 'fontSize', '12px', NULL), (3, 'color', '#666666', NULL),
	(4, 'tplImg', 'title_menu_01.png', NULL), (4, 'color', '#333333', NULL),
	(5, 'tplImg', 'title_srch_01.png', NULL),
	(6, 'tplImg', 'counter_01.png', NULL),
	(7, 'tplImg', 'title_tpl_01.png', NULL),
	(7, 'CF0102', '1', NULL), (7, 'CF0103', '2', NULL), (7, 'CF0104', '3', NULL),
	(7, 'CF0105', '4', NULL), (7, 'CF0106', '5', NULL), (7, 'CF0107', '6', NULL),
	(8, 'tplImg', 'info_01.png', NULL),
	(9, 'tplImg', 'icon_set_01.png', NULL), (9, 'icon', 'icon_01.png', NULL),
	(10, 'tplImg', 'menu_01.png', NULL), (10, 'menuIconSet', '9', NULL),
	(11, 'tplImg', 'board_01.png', NULL),
	(12, 'tplImg', 'srch_01.png', NULL),
	(100, 'skinNm', 'basic', NULL), (100, 'tplImg', 'skin_basic.png', NULL), (100, 'colorSet', 'blue', NULL),
	(14, 'tplImg', 'cafe_bg_01.png', NULL), (14, 'bgColor', '#f5f5f5', NULL)
ON CONFLICT DO NOTHING;

-- ---------------------------------------------------------------- themes copied into new cafes
-- makeCafe copies every cmnt_deco/_pref row of 'CAFE.THEME.<themeNm>'.

INSERT INTO cmnt_deco (cmnt_id, deco_type, sys_yn)
SELECT 'CAFE.THEME.basic', t, 'Y' FROM (VALUES ('CF0101'), ('CF0102'), ('CF0103'), ('CF0104'), ('CF0105'), ('CF0106'),
	('CF0107'), ('CF0201'), ('CF0301'), ('CF0401'), ('CF0402'), ('CF0501'), ('CF0601'), ('CF0801'), ('CF0802'),
	('CF0803'), ('CF1101')) AS v(t)
ON CONFLICT DO NOTHING;

INSERT INTO cmnt_deco_pref (cmnt_id, deco_type, name, value, big_value) VALUES
	('CAFE.THEME.basic', 'CF0101', 'template', '7', NULL),
	('CAFE.THEME.basic', 'CF0102', 'bgColor', '#ffffff', NULL),
	('CAFE.THEME.basic', 'CF0103', 'fontSize', '24px', NULL),
	('CAFE.THEME.basic', 'CF0103', 'color', '#333333', NULL),
	('CAFE.THEME.basic', 'CF0104', 'fontSize', '12px', NULL),
	('CAFE.THEME.basic', 'CF0104', 'color', '#666666', NULL),
	('CAFE.THEME.basic', 'CF0105', 'color', '#333333', NULL),
	('CAFE.THEME.basic', 'CF0106', 'display', 'Y', NULL),
	('CAFE.THEME.basic', 'CF0107', 'display', 'Y', NULL),
	('CAFE.THEME.basic', 'CF0201', 'html', '<p>Welcome to our cafe.</p>', NULL),
	('CAFE.THEME.basic', 'CF0301', 'template', '8', NULL),
	('CAFE.THEME.basic', 'CF0401', 'template', '10', NULL),
	('CAFE.THEME.basic', 'CF0402', 'menuIconSet', '9', NULL),
	('CAFE.THEME.basic', 'CF0501', 'template', '11', NULL),
	('CAFE.THEME.basic', 'CF0601', 'template', '12', NULL),
	('CAFE.THEME.basic', 'CF0801', 'theme', 'basic', NULL),
	('CAFE.THEME.basic', 'CF0801', 'skin', '100', NULL),
	('CAFE.THEME.basic', 'CF0802', 'bgColor', '#f5f5f5', NULL),
	('CAFE.THEME.basic', 'CF0803', 'colorSet1', '#3366cc', NULL),
	('CAFE.THEME.basic', 'CF1101', 'frameType', 'ONE', NULL),
	('CAFE.THEME.basic', 'CF1101', 'menuAreaOrder', 'CafeInfoPortlet;CafeMenuPortlet;CafeSrchPortlet', NULL),
	('CAFE.THEME.basic', 'CF1101', 'bugaAreaOrder', 'CafeBugaHotPortlet,CafeBugaMemberPortlet', NULL)
ON CONFLICT DO NOTHING;

-- The department-cafe theme (CafeServiceMngr.makeCafe from Home.autoMakeCafe) looks like basic.
INSERT INTO cmnt_deco (cmnt_id, deco_type, sys_yn)
SELECT 'CAFE.THEME.kcomwel_dept', deco_type, sys_yn FROM cmnt_deco WHERE cmnt_id='CAFE.THEME.basic'
ON CONFLICT DO NOTHING;
INSERT INTO cmnt_deco_pref (cmnt_id, deco_type, name, value, big_value)
SELECT 'CAFE.THEME.kcomwel_dept', deco_type, name, value, big_value FROM cmnt_deco_pref WHERE cmnt_id='CAFE.THEME.basic'
ON CONFLICT DO NOTHING;

-- ---------------------------------------------------------------- cafe layout page template
-- Page '/cafe/CAFE.BASE' holds the layout (frame ONE) that the community trigger in schema.sql
-- copies into each new cafe's page '/cafe/<cmnt_url>': a root layout with four area layouts
-- (title; menu; content; side "buga" 1) ordered by layout_column, each holding its portlets.

INSERT INTO page (page_id, path, name, system_code, title, short_title, is_protected) VALUES
	(1, '/cafe/CAFE.BASE', 'CAFE.BASE', 'CF', 'Cafe layout', 'Cafe', 0)
ON CONFLICT DO NOTHING;

INSERT INTO fragment (fragment_id, parent_id, page_id, name, type, content_type, action_mask, layout_row, layout_column, layout_sizes) VALUES
	(1, NULL, 1, 'encola::CafeLayout', 'layout', 'html', 7999, 0, 0, '100%'),
	(2, 1, 1, 'encola::CafeTitleArea', 'layout', 'html', 7999, 0, 0, '100%'),
	(3, 1, 1, 'encola::CafeMenuArea', 'layout', 'html', 7999, 0, 1, '200px'),
	(4, 1, 1, 'encola::CafeCnttArea', 'layout', 'html', 7999, 0, 2, '100%'),
	(5, 1, 1, 'encola::CafeBuga1Area', 'layout', 'html', 7999, 0, 3, '200px'),
	(11, 2, 1, 'encola::CafeTitlePortlet', 'portlet', 'html', 7999, 0, 0, '100%'),
	(12, 3, 1, 'encola::CafeInfoPortlet', 'portlet', 'html', 7999, 0, 0, '100%'),
	(13, 3, 1, 'encola::CafeMenuPortlet', 'portlet', 'html', 7999, 1, 0, '100%'),
	(14, 3, 1, 'encola::CafeSrchPortlet', 'portlet', 'html', 7999, 2, 0, '100%'),
	(15, 4, 1, 'encola::CafeContentPortlet', 'portlet', 'html', 7999, 0, 0, '100%'),
	(16, 5, 1, 'encola::CafeBugaHotPortlet', 'portlet', 'html', 7999, 0, 0, '100%'),
	(17, 5, 1, 'encola::CafeBugaMemberPortlet', 'portlet', 'html', 7999, 1, 0, '100%')
ON CONFLICT DO NOTHING;

-- SRC: the page each portlet frame shows (CafeContentPortlet's preference).
INSERT INTO fragment_preference (id, fragment_id, name, value) VALUES
	(1, 11, 'SRC', '/cafe/each.cafe?action=title'),
	(2, 12, 'SRC', '/cafe/each.cafe?action=info'),
	(3, 13, 'SRC', '/cafe/each.cafe?action=menu'),
	(4, 14, 'SRC', '/cafe/each.cafe?action=srch'),
	(5, 15, 'SRC', '/cafe/each.cafe?action=cntt'),
	(6, 16, 'SRC', '/cafe/each.cafe?action=bugaHot'),
	(7, 17, 'SRC', '/cafe/each.cafe?action=bugaMember')
ON CONFLICT DO NOTHING;

-- The portlets a layout edit can place (registry of the portal host).
INSERT INTO portlet_application (application_id, app_name) VALUES (1, 'encola') ON CONFLICT DO NOTHING;
INSERT INTO portlet_definition (id, name, application_id) VALUES
	(1, 'CafeTitlePortlet', 1), (2, 'CafeGatePortlet', 1), (3, 'CafeInfoPortlet', 1), (4, 'CafeMenuPortlet', 1),
	(5, 'CafeSrchPortlet', 1), (6, 'CafeContentPortlet', 1), (7, 'CafeBugaHotPortlet', 1), (8, 'CafeBugaMemberPortlet', 1)
ON CONFLICT DO NOTHING;
INSERT INTO portlet_preference (portlet_id, name, value)
SELECT d.id, 'SRC', '/cafe/each.cafe?action=' || v.a
FROM (VALUES ('CafeTitlePortlet', 'title'), ('CafeGatePortlet', 'gate'), ('CafeInfoPortlet', 'info'),
	('CafeMenuPortlet', 'menu'), ('CafeSrchPortlet', 'srch'), ('CafeContentPortlet', 'cntt'),
	('CafeBugaHotPortlet', 'bugaHot'), ('CafeBugaMemberPortlet', 'bugaMember')) AS v(n, a)
JOIN portlet_definition d ON d.name = v.n
WHERE NOT EXISTS (SELECT 1 FROM portlet_preference p WHERE p.portlet_id = d.id AND p.name = 'SRC');
