-- Board-module (enboard stand-in) tables and seed rows for Encola on PostgreSQL 15.
-- Loaded after schema.sql and before seed.sql; CREATE TABLE IF NOT EXISTS and
-- INSERT ... ON CONFLICT DO NOTHING only, so loading it twice is harmless.
-- Tables marked [pos] are read by column position, so their column order matters.

-- ---------------------------------------------------------------- boards

-- One board. Packed flags, 1-based positions (com.nortedor.enboard.vo.BoardVO):
--   func_yns 1 reply, 2 memo, 3 memo reply, 4 notice, 5 anonymous (SUBSTR(func_yns,5,1)), 6 bad-memo report;
--   srch_yns 1 attachments, 2 registration date; ttl_yns 1 number, 2 icon, 3 new, 4 replies, 5 memos,
--   6 nickname, 7 date, 8 read count; ttl_lens 'subjectLength,nicknameLength'.
-- board_type = suffix of the template (BASE, NOTICE, PHOTO, NORM, ANON, QNA, PHO, ONE);
-- merge_type 'A' with board_rid = board_id is a stand-alone board.
CREATE TABLE IF NOT EXISTS board (
	board_id       varchar(60) PRIMARY KEY,
	board_sys      varchar(10),
	cate_id        bigint,
	board_type     varchar(10),
	board_rid      varchar(60),
	merge_type     varchar(1) DEFAULT 'A',
	board_skin     varchar(100),
	func_yns       varchar(20),
	buga_yns       varchar(20),
	srch_yns       varchar(20),
	ttl_yns        varchar(20),
	ttl_lens       varchar(20),
	raise_color    varchar(20),
	raise_cnt      int DEFAULT 0,
	new_term       int DEFAULT 1,
	max_file_cnt   int DEFAULT 0,
	max_file_size  bigint DEFAULT 0,
	list_set_cnt   int DEFAULT 15,
	bad_std_cnt    int DEFAULT 0,
	board_width    int DEFAULT 0,
	upload_path    varchar(1000),
	upd_user_id    varchar(50),
	upd_datim      timestamp
);
CREATE INDEX IF NOT EXISTS board_cate_idx ON board (cate_id);

CREATE TABLE IF NOT EXISTS board_lang (
	board_id   varchar(60),
	lang_knd   varchar(10),
	board_nm   varchar(200),
	board_ttl  varchar(1000),
	PRIMARY KEY (board_id, lang_knd)
);

-- Posts of cafe boards (board_sys 'CF'); board_id = cmnt_id (19 chars) + suffix.
CREATE TABLE IF NOT EXISTS bltn_cafe (
	board_id       varchar(60),
	bltn_no        bigint,
	bltn_gn        bigint,
	bltn_gq        int DEFAULT 0,
	bltn_lvl       int DEFAULT 0,
	bltn_subj      varchar(1000),
	user_id        varchar(50),
	user_nick      varchar(100),
	user_ip        varchar(50),
	bltn_read_cnt  int DEFAULT 0,
	memo_cnt       int DEFAULT 0,
	file_cnt       int DEFAULT 0,
	notice_yn      varchar(1) DEFAULT 'N',
	reg_datim      timestamp,
	upd_datim      timestamp,
	PRIMARY KEY (board_id, bltn_no)
);
CREATE INDEX IF NOT EXISTS bltn_cafe_user_idx ON bltn_cafe (user_id);

CREATE TABLE IF NOT EXISTS bltn_cafe_cntt (
	board_id   varchar(60),
	bltn_no    bigint,
	bltn_cntt  text,
	PRIMARY KEY (board_id, bltn_no)
);

-- Attachments: stored as <upload path>/<board_id>/<file_mask>.
CREATE TABLE IF NOT EXISTS bltn_cafe_file (
	board_id   varchar(60),
	bltn_no    bigint,
	file_seq   int,
	file_nm    varchar(500),
	file_mask  varchar(200),
	file_size  bigint DEFAULT 0,
	PRIMARY KEY (board_id, bltn_no, file_seq)
);

CREATE TABLE IF NOT EXISTS bltn_cafe_memo (
	board_id   varchar(60),
	bltn_no    bigint,
	memo_seq   int,
	memo_gn    int,
	memo_gq    int DEFAULT 0,
	memo_cntt  varchar(4000),
	user_id    varchar(50),
	user_nick  varchar(100),
	bad_cnt    int DEFAULT 0,
	reg_datim  timestamp,
	upd_datim  timestamp,
	PRIMARY KEY (board_id, bltn_no, memo_seq)
);

-- ---------------------------------------------------------------- categories

-- [pos] columns 1..10 in this order, domain_id last (HomeDAO.getCatebase reads A.* by position).
-- cate_kind 'C' cafe category (the root: cate_level 0, parent 0), 'B' board category
-- (cate_id 5 = parent of every cafe's board category, whose cate_nm is the cmnt_id).
CREATE TABLE IF NOT EXISTS catebase (
	cate_id         bigint PRIMARY KEY,
	cate_level      int,
	parent_cate_id  bigint,
	cate_order      int,
	cate_kind       varchar(1),
	cate_info01     varchar(200),
	cate_info02     varchar(200),
	cate_info03     varchar(200),
	upd_user_id     varchar(50),
	upd_datim       timestamp,
	domain_id       bigint DEFAULT 0
);
CREATE INDEX IF NOT EXISTS catebase_parent_idx ON catebase (parent_cate_id, cate_order);

CREATE TABLE IF NOT EXISTS catebase_lang (
	cate_id    bigint,
	lang_knd   varchar(10),
	cate_nm    varchar(200),
	cate_desc  varchar(1000),
	PRIMARY KEY (cate_id, lang_knd)
);
CREATE INDEX IF NOT EXISTS catebase_lang_nm_idx ON catebase_lang (cate_nm);

-- ---------------------------------------------------------------- mileage

-- mile_sys codebase PT/001 ('CF'); mile_active PT/010 ('Y' on, 'N' off); mile_io PT/011
-- ('I' adds, 'O' subtracts); mile_sttg PT/025 (Y/N). *limit_cnt: most awards per member and cafe
-- in total / a day / a week / a month / a year, 0 = no limit.
CREATE TABLE IF NOT EXISTS mileage_cd (
	mile_cd      varchar(100) PRIMARY KEY,
	mile_sys     varchar(10),
	mile_active  varchar(1),
	mile_io      varchar(1),
	mile_sttg    varchar(1),
	mile_pnt     int DEFAULT 0,
	tlimit_cnt   int DEFAULT 0,
	dlimit_cnt   int DEFAULT 0,
	wlimit_cnt   int DEFAULT 0,
	mlimit_cnt   int DEFAULT 0,
	ylimit_cnt   int DEFAULT 0,
	mile_nm      varchar(200),
	mile_rem     varchar(1000),
	upd_user_id  varchar(50),
	upd_datim    timestamp
);

-- One row per award (MileageDAO.saveMileage), for the limits.
CREATE TABLE IF NOT EXISTS mileage_hist (
	cmnt_id    varchar(50),
	user_id    varchar(50),
	mile_cd    varchar(100),
	mile_pnt   int,
	reg_datim  timestamp
);
CREATE INDEX IF NOT EXISTS mileage_hist_idx ON mileage_hist (cmnt_id, user_id, mile_cd, reg_datim);

-- ---------------------------------------------------------------- mail

-- Mail templates (AdminDAO.getBoardSnnt): snnt_type 'U'; subject and body use @maker,
-- @requester, @cafeNm and @cafeUrl.
CREATE TABLE IF NOT EXISTS board_snnt (
	snnt_type       varchar(1),
	snnt_id         varchar(100),
	email_svr_addr  varchar(200),
	email_user      varchar(100),
	email_pass      varchar(100),
	email_subj      varchar(500),
	email_cntt      text,
	upd_user_id     varchar(50),
	upd_datim       timestamp,
	PRIMARY KEY (snnt_type, snnt_id)
);

-- Mails queued by AdminDAO.queueingMail (send_state 'N' = not sent); nothing here sends them.
CREATE TABLE IF NOT EXISTS mail_queue (
	mail_id         bigint GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY,
	mail_smtp_host  varchar(200),
	mail_host_user  varchar(100),
	mail_host_pass  varchar(100),
	fr_addr         varchar(200),
	to_addr         varchar(200),
	mail_subj       varchar(500),
	mail_cntt       text,
	send_state      varchar(1) DEFAULT 'N',
	reg_datim       timestamp DEFAULT CURRENT_TIMESTAMP
);

-- ================================================================ seed rows

-- Categories: cafe root 1 (kind C), cafe-board parent 5 (kind B), cafe categories three levels deep.
INSERT INTO catebase (cate_id, cate_level, parent_cate_id, cate_order, cate_kind, cate_info01, cate_info02, cate_info03, upd_user_id, upd_datim, domain_id) VALUES
	(1,   0, 0,   1, 'C', NULL, NULL, NULL, 'admin', CURRENT_TIMESTAMP, 0),
	(5,   0, 0,   2, 'B', NULL, NULL, NULL, 'admin', CURRENT_TIMESTAMP, 0),
	(100, 1, 1,   1, 'C', NULL, NULL, NULL, 'admin', CURRENT_TIMESTAMP, 0),
	(200, 1, 1,   2, 'C', NULL, NULL, NULL, 'admin', CURRENT_TIMESTAMP, 0),
	(300, 1, 1,   3, 'C', NULL, NULL, NULL, 'admin', CURRENT_TIMESTAMP, 0),
	(110, 2, 100, 1, 'C', NULL, NULL, NULL, 'admin', CURRENT_TIMESTAMP, 0),
	(120, 2, 100, 2, 'C', NULL, NULL, NULL, 'admin', CURRENT_TIMESTAMP, 0),
	(210, 2, 200, 1, 'C', NULL, NULL, NULL, 'admin', CURRENT_TIMESTAMP, 0),
	(220, 2, 200, 2, 'C', NULL, NULL, NULL, 'admin', CURRENT_TIMESTAMP, 0),
	(310, 2, 300, 1, 'C', NULL, NULL, NULL, 'admin', CURRENT_TIMESTAMP, 0),
	(320, 2, 300, 2, 'C', NULL, NULL, NULL, 'admin', CURRENT_TIMESTAMP, 0),
	(111, 3, 110, 1, 'C', NULL, NULL, NULL, 'admin', CURRENT_TIMESTAMP, 0),
	(112, 3, 110, 2, 'C', NULL, NULL, NULL, 'admin', CURRENT_TIMESTAMP, 0),
	(121, 3, 120, 1, 'C', NULL, NULL, NULL, 'admin', CURRENT_TIMESTAMP, 0),
	(122, 3, 120, 2, 'C', NULL, NULL, NULL, 'admin', CURRENT_TIMESTAMP, 0),
	(211, 3, 210, 1, 'C', NULL, NULL, NULL, 'admin', CURRENT_TIMESTAMP, 0),
	(212, 3, 210, 2, 'C', NULL, NULL, NULL, 'admin', CURRENT_TIMESTAMP, 0),
	(221, 3, 220, 1, 'C', NULL, NULL, NULL, 'admin', CURRENT_TIMESTAMP, 0),
	(222, 3, 220, 2, 'C', NULL, NULL, NULL, 'admin', CURRENT_TIMESTAMP, 0),
	(311, 3, 310, 1, 'C', NULL, NULL, NULL, 'admin', CURRENT_TIMESTAMP, 0),
	(312, 3, 310, 2, 'C', NULL, NULL, NULL, 'admin', CURRENT_TIMESTAMP, 0),
	(321, 3, 320, 1, 'C', NULL, NULL, NULL, 'admin', CURRENT_TIMESTAMP, 0),
	(322, 3, 320, 2, 'C', NULL, NULL, NULL, 'admin', CURRENT_TIMESTAMP, 0)
ON CONFLICT DO NOTHING;

INSERT INTO catebase_lang (cate_id, lang_knd, cate_nm, cate_desc) VALUES
	(1,   'ko', '카페 분류', NULL),   (1,   'en', 'Cafe categories', NULL),
	(5,   'ko', '카페 게시판', NULL), (5,   'en', 'Cafe boards', NULL),
	(100, 'ko', '취미', NULL),        (100, 'en', 'Hobbies', NULL),
	(200, 'ko', '학습', NULL),        (200, 'en', 'Learning', NULL),
	(300, 'ko', '생활', NULL),        (300, 'en', 'Living', NULL),
	(110, 'ko', '스포츠', NULL),      (110, 'en', 'Sports', NULL),
	(120, 'ko', '음악', NULL),        (120, 'en', 'Music', NULL),
	(210, 'ko', '외국어', NULL),      (210, 'en', 'Languages', NULL),
	(220, 'ko', '컴퓨터', NULL),      (220, 'en', 'Computers', NULL),
	(310, 'ko', '지역', NULL),        (310, 'en', 'Local', NULL),
	(320, 'ko', '요리', NULL),        (320, 'en', 'Cooking', NULL),
	(111, 'ko', '축구', NULL),        (111, 'en', 'Football', NULL),
	(112, 'ko', '야구', NULL),        (112, 'en', 'Baseball', NULL),
	(121, 'ko', '클래식', NULL),      (121, 'en', 'Classical', NULL),
	(122, 'ko', '대중음악', NULL),    (122, 'en', 'Popular music', NULL),
	(211, 'ko', '영어', NULL),        (211, 'en', 'English', NULL),
	(212, 'ko', '일본어', NULL),      (212, 'en', 'Japanese', NULL),
	(221, 'ko', '프로그래밍', NULL),  (221, 'en', 'Programming', NULL),
	(222, 'ko', '그래픽', NULL),      (222, 'en', 'Graphics', NULL),
	(311, 'ko', '서울', NULL),        (311, 'en', 'Seoul', NULL),
	(312, 'ko', '부산', NULL),        (312, 'en', 'Busan', NULL),
	(321, 'ko', '한식', NULL),        (321, 'en', 'Korean food', NULL),
	(322, 'ko', '베이킹', NULL),      (322, 'en', 'Baking', NULL)
ON CONFLICT DO NOTHING;

-- New category ids (AdminDAO.setCatebase) come from keygen entity CATEBASE, above the seeded ids.
INSERT INTO keygen (entity_name, seq) VALUES ('CATEBASE', 1000) ON CONFLICT DO NOTHING;

-- Board templates in category 5:
--   ENBOARD.BASE.CF.<suffix>: copied to <cmntId><suffix> for every new cafe (HomeDAO.makeCafe);
--     the cmnt_menu rows of 'CAFE.BASE' name these suffixes in board_id (BASE, NOTICE, PHOTO).
--   CAFE.BASE.NORM|ANON|QNA|PHO|ONE: copied to <cmntId>S<menuId> for a new board menu (content type 10..14).
INSERT INTO board (board_id, board_sys, cate_id, board_type, board_rid, merge_type, board_skin, func_yns, buga_yns, srch_yns, ttl_yns, ttl_lens,
		raise_color, raise_cnt, new_term, max_file_cnt, max_file_size, list_set_cnt, bad_std_cnt, board_width, upload_path, upd_user_id, upd_datim) VALUES
	('ENBOARD.BASE.CF.BASE',   'CF', 5, 'BASE',   'ENBOARD.BASE.CF.BASE',   'A', 'cafe.basic', 'YYYYNYNNNN', 'NNNNNNNNNN', 'YYNNNNNNNN', 'YYYYYYYYNN', '50,10', '#FF0000', 100, 1, 5, 10485760, 15, 5, 0, NULL, 'admin', CURRENT_TIMESTAMP),
	('ENBOARD.BASE.CF.NOTICE', 'CF', 5, 'NOTICE', 'ENBOARD.BASE.CF.NOTICE', 'A', 'cafe.basic', 'NYNYNYNNNN', 'NNNNNNNNNN', 'YYNNNNNNNN', 'YYYYYYYYNN', '50,10', '#FF0000', 100, 1, 5, 10485760, 15, 5, 0, NULL, 'admin', CURRENT_TIMESTAMP),
	('ENBOARD.BASE.CF.PHOTO',  'CF', 5, 'PHOTO',  'ENBOARD.BASE.CF.PHOTO',  'A', 'cafe.photo', 'YYYYNYNNNN', 'NNNNNNNNNN', 'YYNNNNNNNN', 'YYYYYYYYNN', '50,10', '#FF0000', 100, 1, 10, 10485760, 12, 5, 0, NULL, 'admin', CURRENT_TIMESTAMP),
	('CAFE.BASE.NORM', 'CF', 5, 'NORM', 'CAFE.BASE.NORM', 'A', 'cafe.basic', 'YYYYNYNNNN', 'NNNNNNNNNN', 'YYNNNNNNNN', 'YYYYYYYYNN', '50,10', '#FF0000', 100, 1, 5, 10485760, 15, 5, 0, NULL, 'admin', CURRENT_TIMESTAMP),
	('CAFE.BASE.ANON', 'CF', 5, 'ANON', 'CAFE.BASE.ANON', 'A', 'cafe.basic', 'YYYYYYNNNN', 'NNNNNNNNNN', 'YYNNNNNNNN', 'YYYYYNYYNN', '50,10', '#FF0000', 100, 1, 5, 10485760, 15, 5, 0, NULL, 'admin', CURRENT_TIMESTAMP),
	('CAFE.BASE.QNA',  'CF', 5, 'QNA',  'CAFE.BASE.QNA',  'A', 'cafe.qna',   'YYYYNYNNNN', 'NNNNNNNNNN', 'YYNNNNNNNN', 'YYYYYYYYNN', '50,10', '#FF0000', 100, 1, 5, 10485760, 15, 5, 0, NULL, 'admin', CURRENT_TIMESTAMP),
	('CAFE.BASE.PHO',  'CF', 5, 'PHO',  'CAFE.BASE.PHO',  'A', 'cafe.photo', 'YYYYNYNNNN', 'NNNNNNNNNN', 'YYNNNNNNNN', 'YYYYYYYYNN', '50,10', '#FF0000', 100, 1, 10, 10485760, 12, 5, 0, NULL, 'admin', CURRENT_TIMESTAMP),
	('CAFE.BASE.ONE',  'CF', 5, 'ONE',  'CAFE.BASE.ONE',  'A', 'cafe.one',   'NYYYNYNNNN', 'NNNNNNNNNN', 'YYNNNNNNNN', 'YYYYYYYYNN', '50,10', '#FF0000', 100, 1, 5, 10485760, 10, 5, 0, NULL, 'admin', CURRENT_TIMESTAMP)
ON CONFLICT DO NOTHING;

INSERT INTO board_lang (board_id, lang_knd, board_nm, board_ttl) VALUES
	('ENBOARD.BASE.CF.BASE',   'ko', '자유게시판', '자유롭게 글을 남기는 게시판입니다.'),
	('ENBOARD.BASE.CF.BASE',   'en', 'Free board', 'Write anything you like.'),
	('ENBOARD.BASE.CF.NOTICE', 'ko', '공지사항', '카페 공지사항입니다.'),
	('ENBOARD.BASE.CF.NOTICE', 'en', 'Notices', 'Notices of the cafe.'),
	('ENBOARD.BASE.CF.PHOTO',  'ko', '사진첩', '사진을 올리는 게시판입니다.'),
	('ENBOARD.BASE.CF.PHOTO',  'en', 'Photo album', 'Share your photos.'),
	('CAFE.BASE.NORM', 'ko', '일반 게시판', '일반 게시판'),
	('CAFE.BASE.NORM', 'en', 'Board', 'Board'),
	('CAFE.BASE.ANON', 'ko', '익명 게시판', '익명 게시판'),
	('CAFE.BASE.ANON', 'en', 'Anonymous board', 'Anonymous board'),
	('CAFE.BASE.QNA',  'ko', '질문과 답변', '질문과 답변 게시판'),
	('CAFE.BASE.QNA',  'en', 'Questions and answers', 'Questions and answers'),
	('CAFE.BASE.PHO',  'ko', '사진첩', '사진첩 게시판'),
	('CAFE.BASE.PHO',  'en', 'Photo album', 'Photo album'),
	('CAFE.BASE.ONE',  'ko', '원문보기 게시판', '원문보기 게시판'),
	('CAFE.BASE.ONE',  'en', 'Full-text board', 'Full-text board')
ON CONFLICT DO NOTHING;

-- Mileage codes: CF_VISIT (a cafe visit, once a day) and the CAFE.BASE.* codes of the super admin's list.
INSERT INTO mileage_cd (mile_cd, mile_sys, mile_active, mile_io, mile_sttg, mile_pnt, tlimit_cnt, dlimit_cnt, wlimit_cnt, mlimit_cnt, ylimit_cnt, mile_nm, mile_rem, upd_user_id, upd_datim) VALUES
	('CF_VISIT',       'CF', 'Y', 'I', 'N', 1, 0, 1,  0, 0, 0, '카페 방문', '카페를 방문하면 하루 한 번 적립됩니다.', 'admin', CURRENT_TIMESTAMP),
	('CAFE.BASE.BLTN', 'CF', 'Y', 'I', 'N', 2, 0, 10, 0, 0, 0, '게시글 작성', '게시글을 쓰면 적립됩니다.', 'admin', CURRENT_TIMESTAMP),
	('CAFE.BASE.MEMO', 'CF', 'Y', 'I', 'N', 1, 0, 20, 0, 0, 0, '댓글 작성', '댓글을 쓰면 적립됩니다.', 'admin', CURRENT_TIMESTAMP)
ON CONFLICT DO NOTHING;

-- Mail templates of the cafe (snnt_type 'U').
INSERT INTO board_snnt (snnt_type, snnt_id, email_svr_addr, email_user, email_pass, email_subj, email_cntt, upd_user_id, upd_datim) VALUES
	('U', 'CAFE.BASE.INVITE.REQUEST', 'localhost', '', '', '[카페] @requester 님이 초대장을 요청했습니다',
		'@maker 님, @requester 님이 카페 @cafeNm (@cafeUrl) 의 초대장을 요청했습니다.', 'admin', CURRENT_TIMESTAMP),
	('U', 'CAFE.BASE.PERMIT', 'localhost', '', '', '[카페] @maker 님이 가입을 승인했습니다',
		'@requester 님, 카페 @cafeNm 가입이 승인되었습니다. 바로 가기: @cafeUrl', 'admin', CURRENT_TIMESTAMP),
	('U', 'CAFE.BASE.INVITE', 'localhost', '', '', '[카페] @maker 님이 보낸 초대장',
		'@requester 님, 카페 @cafeNm 에 초대되었습니다. 바로 가기: @cafeUrl', 'admin', CURRENT_TIMESTAMP),
	('U', 'CAFE.BASE.CAFE.CLOSE', 'localhost', '', '', '[카페] @cafeNm 폐쇄 안내',
		'카페 @cafeNm (@cafeUrl) 이(가) 곧 폐쇄됩니다.', 'admin', CURRENT_TIMESTAMP)
ON CONFLICT DO NOTHING;
