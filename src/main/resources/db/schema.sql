-- Encola cafe schema for PostgreSQL 15: the cafe tables and the portal host's tables that the
-- cafe SQL uses (the board module's tables are in enboard.sql). Rerunnable: IF NOT EXISTS and
-- CREATE OR REPLACE only. Tables marked [pos] are written or read by column position, so their
-- column order matters.

-- Oracle stand-ins the shared SQL still uses.
CREATE OR REPLACE VIEW dual AS SELECT 'X'::varchar(1) AS dummy;
CREATE OR REPLACE FUNCTION nvl(anyelement, anyelement) RETURNS anyelement
	LANGUAGE sql IMMUTABLE AS 'SELECT COALESCE($1, $2)';
CREATE OR REPLACE FUNCTION char_to_clob(text) RETURNS text
	LANGUAGE sql IMMUTABLE AS 'SELECT $1';

-- ---------------------------------------------------------------- cafe tables

-- [pos] 23 columns in this order (INSERT INTO community SELECT ...)
CREATE TABLE IF NOT EXISTS community (
	cmnt_id         varchar(50) PRIMARY KEY,
	domain_id       bigint NOT NULL DEFAULT 0,
	parent_cmnt_id  varchar(50),
	cmnt_url        varchar(100),
	cmnt_type       varchar(2),
	cmnt_state      varchar(2),
	open_yn         varchar(1),
	reg_type        varchar(1),
	mmbr_def_grd    varchar(1),
	mmbr_grd_icon   varchar(20),
	somo_limit_cnt  int,
	cmnt_level      varchar(10),
	nm_type         varchar(10),
	cate_id         bigint,
	maker_id        varchar(50),
	max_cpct        bigint,
	used_cpct       bigint,
	mile_tot        bigint,
	mmbr_tot        bigint,
	hit_tot         bigint,
	reg_datim       timestamp,
	upd_user_id     varchar(50),
	upd_datim       timestamp
);
CREATE INDEX IF NOT EXISTS community_url_idx ON community (cmnt_url, domain_id);

CREATE TABLE IF NOT EXISTS cmnt_lang (
	cmnt_id       varchar(50),
	lang_knd      varchar(10),
	cmnt_nm       varchar(200),
	cmnt_intro    varchar(4000),
	cmnt_welcome  text,
	cmnt_rule     text,
	PRIMARY KEY (cmnt_id, lang_knd)
);

CREATE TABLE IF NOT EXISTS cmnt_tag (
	tag      varchar(100),
	cmnt_id  varchar(50)
);
CREATE INDEX IF NOT EXISTS cmnt_tag_idx ON cmnt_tag (cmnt_id, tag);

-- [pos] (cmnt_id, deco_type, sys_yn)
CREATE TABLE IF NOT EXISTS cmnt_deco (
	cmnt_id    varchar(50),
	deco_type  varchar(6),
	sys_yn     varchar(1),
	PRIMARY KEY (cmnt_id, deco_type)
);

-- [pos] (cmnt_id, deco_type, name, value, big_value)
CREATE TABLE IF NOT EXISTS cmnt_deco_pref (
	cmnt_id    varchar(50),
	deco_type  varchar(6),
	name       varchar(100),
	value      varchar(4000),
	big_value  text,
	PRIMARY KEY (cmnt_id, deco_type, name)
);

-- [pos] (user_id, favor_type, cmnt_id, favor_order, access_datim)
CREATE TABLE IF NOT EXISTS cmnt_favor (
	user_id       varchar(50),
	favor_type    varchar(2),
	cmnt_id       varchar(50),
	favor_order   int,
	access_datim  timestamp,
	PRIMARY KEY (user_id, favor_type, cmnt_id)
);

-- [pos] (grade_cd, up_kind, bltn_cnt, memo_cnt, visit_cnt)
CREATE TABLE IF NOT EXISTS cmnt_grdup (
	grade_cd   varchar(100) PRIMARY KEY,
	up_kind    varchar(1),
	bltn_cnt   int,
	memo_cnt   int,
	visit_cnt  int
);

CREATE TABLE IF NOT EXISTS cmnt_mmbr (
	cmnt_id      varchar(50),
	user_id      varchar(50),
	state_flag   varchar(2),
	mmbr_grd     varchar(1),
	user_nick    varchar(100),
	open_yns     varchar(20),
	mile_tot     bigint DEFAULT 0,
	bltn_cnt     int DEFAULT 0,
	memo_cnt     int DEFAULT 0,
	visit_cnt    int DEFAULT 0,
	state_code   varchar(10),
	state_desc   varchar(1000),
	reg_datim    timestamp,
	state_datim  timestamp,
	last_access  timestamp,
	PRIMARY KEY (cmnt_id, user_id)
);

-- [pos] 14 columns in this order (INSERT INTO cmnt_menu SELECT ...)
CREATE TABLE IF NOT EXISTS cmnt_menu (
	menu_id      bigint PRIMARY KEY,
	cmnt_id      varchar(50),
	menu_kind    varchar(1),
	menu_level   int,
	parent_id    bigint,
	menu_order   int,
	func_yns     varchar(10),
	menu_type    varchar(1),
	cntt_type    varchar(2),
	board_id     varchar(60),
	cntt_url     varchar(1000),
	del_flag     varchar(1),
	del_user_id  varchar(50),
	del_datim    timestamp
);
CREATE INDEX IF NOT EXISTS cmnt_menu_idx ON cmnt_menu (cmnt_id, menu_kind, menu_order);

-- [pos] (menu_id, lang_knd, menu_nm, menu_desc)
CREATE TABLE IF NOT EXISTS cmnt_menu_lang (
	menu_id    bigint,
	lang_knd   varchar(10),
	menu_nm    varchar(200),
	menu_desc  varchar(1000),
	PRIMARY KEY (menu_id, lang_knd)
);

-- [pos] (cmnt_id, reg_datim, reg_user_id, close_state, force_yn, close_reason, close_remark)
CREATE TABLE IF NOT EXISTS cmnt_close (
	cmnt_id       varchar(50),
	reg_datim     timestamp,
	reg_user_id   varchar(50),
	close_state   varchar(2),
	force_yn      varchar(1),
	close_reason  varchar(1000),
	close_remark  varchar(4000),
	PRIMARY KEY (cmnt_id, reg_datim)
);

CREATE TABLE IF NOT EXISTS cmnt_limit (
	cmnt_id        varchar(50) PRIMARY KEY,
	limit_yns      varchar(20),
	age_bgn_yyyy   varchar(4),
	age_end_yyyy   varchar(4),
	loc_code       varchar(100),
	major_code     varchar(100),
	cllg_code      varchar(100),
	org_code       varchar(100),
	deny_bgn_ymd   timestamp,
	deny_end_ymd   timestamp,
	reg_quiz_qstn  varchar(1000),
	reg_quiz_answ  varchar(1000)
);

-- qstn_seq is shifted down in one UPDATE when a question is removed, hence DEFERRABLE.
CREATE TABLE IF NOT EXISTS cmnt_reg_qstn (
	cmnt_id    varchar(50),
	qstn_seq   int,
	answ_seq   int,
	qstn_type  varchar(1),
	contents   varchar(1000),
	CONSTRAINT cmnt_reg_qstn_pk PRIMARY KEY (cmnt_id, qstn_seq, answ_seq) DEFERRABLE INITIALLY IMMEDIATE
);

CREATE TABLE IF NOT EXISTS cmnt_reg_qstn_rslt (
	cmnt_id    varchar(50),
	user_id    varchar(50),
	qstn_seq   int,
	answ_seq   int,
	answ_cntt  varchar(4000),
	PRIMARY KEY (cmnt_id, user_id, qstn_seq)
);

-- Only ever DELETEd from by SuperDAO.setDeleteMmbr: a view under the misspelt name, and a table.
CREATE OR REPLACE VIEW cmnt_reg_qstn_rs AS SELECT * FROM cmnt_reg_qstn_rslt;
CREATE TABLE IF NOT EXISTS cmnt_hint (
	cmnt_id  varchar(50),
	user_id  varchar(50)
);

-- [pos] d.* read by position
CREATE TABLE IF NOT EXISTS deco_info (
	deco_id      int PRIMARY KEY,
	deco_type    varchar(6),
	use_cnt      int,
	reg_user_id  varchar(50),
	reg_datim    timestamp
);

CREATE TABLE IF NOT EXISTS deco_info_pref (
	deco_id    int,
	name       varchar(100),
	value      varchar(4000),
	big_value  text,
	PRIMARY KEY (deco_id, name)
);

-- ---------------------------------------------------------------- portal host tables

CREATE TABLE IF NOT EXISTS keygen (
	entity_name  varchar(100) PRIMARY KEY,
	seq          bigint NOT NULL   -- the last key handed out; the next is seq+1
);

CREATE TABLE IF NOT EXISTS domain_lang (
	domain_id  bigint,
	lang_knd   varchar(10),
	domain_nm  varchar(200),
	PRIMARY KEY (domain_id, lang_knd)
);

CREATE TABLE IF NOT EXISTS codebase (
	system_code  varchar(10),
	code_id      varchar(10),
	code         varchar(20),
	lang_knd     varchar(10),
	code_tag1    varchar(100),
	code_tag2    varchar(100),
	code_name    varchar(200),
	code_name2   varchar(200),
	remark       varchar(1000),
	PRIMARY KEY (system_code, code_id, code, lang_knd)
);

-- Portal users; the sign-in stand-in builds its login map from these columns.
CREATE TABLE IF NOT EXISTS userpass (
	user_id     varchar(50) PRIMARY KEY,
	nm_kor      varchar(100),
	nm_nic      varchar(100),
	nm_eng      varchar(100),
	email_addr  varchar(200),
	org_cd      varchar(100),
	sex_flag    varchar(1),
	birth_yyyy  varchar(4),
	loc_code    varchar(20),
	major_code  varchar(20),
	cllg_code   varchar(20)
);

-- Users (U, short_path = user id), roles (R), groups (G) and cafe grades (g, '/cmntId/A'..'X').
CREATE TABLE IF NOT EXISTS security_principal (
	principal_id      bigint PRIMARY KEY,
	parent_id         bigint,
	principal_type    varchar(1),
	classname         varchar(200),
	is_mapping_only   int,
	is_enabled        int,
	principal_order   int,
	short_path        varchar(200),
	full_path         varchar(400),
	principal_name    varchar(200),
	theme             varchar(100),
	site_name         varchar(100),
	default_page      varchar(200),
	auth_method       int,
	principal_desc    varchar(1000),
	principal_info01  varchar(100),
	principal_info02  varchar(100),
	principal_info03  varchar(100),
	creation_date     timestamp,
	modified_date     timestamp,
	domain_id         bigint DEFAULT 0
);
CREATE INDEX IF NOT EXISTS security_principal_path_idx ON security_principal (principal_type, short_path);

-- [pos] 10 columns in this order
CREATE TABLE IF NOT EXISTS security_permission (
	permission_id  bigint PRIMARY KEY,
	principal_id   bigint,
	domain_id      bigint,
	title          varchar(200),
	res_url        varchar(200),
	res_type       int,
	action_mask    int,
	is_allow       int,
	creation_date  timestamp,
	modified_date  timestamp
);
CREATE INDEX IF NOT EXISTS security_permission_idx ON security_permission (principal_id, res_type, res_url);

CREATE TABLE IF NOT EXISTS security_grade_user (
	grade_id  bigint,
	user_id   bigint
);
CREATE INDEX IF NOT EXISTS security_grade_user_idx ON security_grade_user (user_id, grade_id);

CREATE TABLE IF NOT EXISTS security_user_group (
	user_id   bigint,
	group_id  bigint,
	PRIMARY KEY (user_id, group_id)
);

CREATE TABLE IF NOT EXISTS security_user_role (
	user_id  bigint,
	role_id  bigint,
	PRIMARY KEY (user_id, role_id)
);

CREATE TABLE IF NOT EXISTS page (
	page_id       bigint PRIMARY KEY,
	path          varchar(300),
	name          varchar(200),
	system_code   varchar(10),
	title         varchar(200),
	short_title   varchar(200),
	is_protected  int DEFAULT 0
);
CREATE INDEX IF NOT EXISTS page_path_idx ON page (path);

CREATE TABLE IF NOT EXISTS fragment (
	fragment_id    bigint PRIMARY KEY,
	parent_id      bigint,
	page_id        bigint,
	name           varchar(200),
	type           varchar(20),
	content_type   varchar(100),
	action_mask    int,
	layout_row     int,
	layout_column  int,
	layout_sizes   varchar(100),
	layout_x       real,
	layout_y       real,
	layout_z       real,
	layout_width   real,
	layout_height  real
);
CREATE INDEX IF NOT EXISTS fragment_page_idx ON fragment (page_id);

-- [pos] (id, fragment_id, name, value)
CREATE TABLE IF NOT EXISTS fragment_preference (
	id           bigint PRIMARY KEY,
	fragment_id  bigint,
	name         varchar(200),
	value        varchar(4000)
);
CREATE INDEX IF NOT EXISTS fragment_preference_idx ON fragment_preference (fragment_id);

CREATE TABLE IF NOT EXISTS portlet_application (
	application_id  bigint PRIMARY KEY,
	app_name        varchar(200)
);

CREATE TABLE IF NOT EXISTS portlet_definition (
	id              bigint PRIMARY KEY,
	name            varchar(200),
	application_id  bigint
);

CREATE TABLE IF NOT EXISTS portlet_preference (
	portlet_id  bigint,
	name        varchar(200),
	value       varchar(4000)
);

CREATE TABLE IF NOT EXISTS notice (
	notice_id      bigint PRIMARY KEY,
	title          varchar(500),
	layout_x       varchar(20),
	layout_y       varchar(20),
	layout_width   varchar(20),
	layout_height  varchar(20),
	is_emergency   int,
	template       varchar(200),
	principal_id   varchar(50),
	groups         varchar(1000),
	system_code    varchar(10),
	page_path      varchar(300),
	start_date     timestamp,
	end_date       timestamp,
	upd_user_id    varchar(50),
	reg_date       timestamp,
	upd_date       timestamp
);

CREATE TABLE IF NOT EXISTS notice_metadata (
	id         bigint PRIMARY KEY,
	notice_id  bigint,
	lang_knd   varchar(10),
	title      varchar(500),
	content    text
);

CREATE TABLE IF NOT EXISTS page_statistics (
	time_stamp  timestamp,
	user_id     varchar(50),
	path        varchar(300)
);

-- ---------------------------------------------------------------- cafe pages
-- Stand-in for the portal host's page manager: the cafe code looks a cafe's page up by path
-- '/cafe/<cmnt_url>' (notices, layout edits, protection) but never creates it. A new cafe gets
-- that page with a copy of the template layout of page '/cafe/CAFE.BASE' (ids from keygen);
-- a URL change moves the page, deleting the cafe deletes it.
CREATE OR REPLACE FUNCTION cafe_page_sync() RETURNS trigger LANGUAGE plpgsql AS $$
DECLARE
	tpl bigint; pid bigint; fbase bigint; pbase bigint;
BEGIN
	IF TG_OP = 'DELETE' THEN
		DELETE FROM fragment_preference WHERE fragment_id IN (SELECT f.fragment_id FROM fragment f JOIN page p ON p.page_id = f.page_id WHERE p.path = '/cafe/' || OLD.cmnt_url);
		DELETE FROM fragment WHERE page_id IN (SELECT page_id FROM page WHERE path = '/cafe/' || OLD.cmnt_url);
		DELETE FROM page WHERE path = '/cafe/' || OLD.cmnt_url;
		RETURN OLD;
	ELSIF TG_OP = 'UPDATE' THEN
		UPDATE page SET path = '/cafe/' || NEW.cmnt_url, name = NEW.cmnt_url WHERE path = '/cafe/' || OLD.cmnt_url;
		RETURN NEW;
	END IF;
	SELECT page_id INTO tpl FROM page WHERE path = '/cafe/CAFE.BASE';
	IF NEW.cmnt_id = 'CAFE.BASE' OR EXISTS (SELECT 1 FROM page WHERE path = '/cafe/' || NEW.cmnt_url) THEN
		RETURN NEW;
	END IF;
	UPDATE keygen SET seq = seq + 1 WHERE entity_name = 'PAGE' RETURNING seq INTO pid;
	INSERT INTO page (page_id, path, name, system_code, title, short_title, is_protected)
		VALUES (pid, '/cafe/' || NEW.cmnt_url, NEW.cmnt_url, 'CF', NEW.cmnt_url, NEW.cmnt_url, CASE WHEN NEW.open_yn = 'y' THEN 0 ELSE 1 END);
	UPDATE keygen SET seq = seq + (SELECT COUNT(*) FROM fragment WHERE page_id = tpl) WHERE entity_name = 'FRAGMENT'
		RETURNING seq - (SELECT COUNT(*) FROM fragment WHERE page_id = tpl) INTO fbase;
	UPDATE keygen SET seq = seq + (SELECT COUNT(*) FROM fragment_preference r JOIN fragment f ON f.fragment_id = r.fragment_id WHERE f.page_id = tpl) WHERE entity_name = 'FRAGMENT_PREFERENCE'
		RETURNING seq - (SELECT COUNT(*) FROM fragment_preference r JOIN fragment f ON f.fragment_id = r.fragment_id WHERE f.page_id = tpl) INTO pbase;
	-- template fragment n (by id) becomes fbase + n; parents are mapped the same way
	WITH t AS (SELECT f.*, ROW_NUMBER() OVER (ORDER BY f.fragment_id) AS rn FROM fragment f WHERE f.page_id = tpl)
	INSERT INTO fragment (fragment_id, parent_id, page_id, name, type, content_type, action_mask, layout_row, layout_column,
			layout_sizes, layout_x, layout_y, layout_z, layout_width, layout_height)
		SELECT fbase + t.rn, fbase + p.rn, pid, t.name, t.type, t.content_type, t.action_mask, t.layout_row, t.layout_column,
			t.layout_sizes, t.layout_x, t.layout_y, t.layout_z, t.layout_width, t.layout_height
		FROM t LEFT JOIN t p ON p.fragment_id = t.parent_id;
	WITH t AS (SELECT f.fragment_id, ROW_NUMBER() OVER (ORDER BY f.fragment_id) AS rn FROM fragment f WHERE f.page_id = tpl)
	INSERT INTO fragment_preference (id, fragment_id, name, value)
		SELECT pbase + ROW_NUMBER() OVER (ORDER BY r.id), fbase + t.rn, r.name, r.value
		FROM fragment_preference r JOIN t ON t.fragment_id = r.fragment_id;
	RETURN NEW;
END $$;

DROP TRIGGER IF EXISTS community_page_sync ON community;
CREATE TRIGGER community_page_sync AFTER INSERT OR DELETE OR UPDATE OF cmnt_url ON community
	FOR EACH ROW EXECUTE FUNCTION cafe_page_sync();
